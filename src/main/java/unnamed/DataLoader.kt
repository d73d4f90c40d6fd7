/*
 * Contract for loading data that is selected by an integer type.
 */
package unnamed

interface DataLoader {
    fun loadData(type: Int)
}
