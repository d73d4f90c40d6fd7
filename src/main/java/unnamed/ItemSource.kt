/*
 * A data source that hands out its items through an iterator.
 */
package unnamed

/**
 * 数据源
 */
interface ItemSource<T> {
    fun iterator(): Iterator<T>
}
