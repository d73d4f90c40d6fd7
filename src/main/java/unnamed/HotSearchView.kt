/*
 * View contract with a loading toggle, toast messages and a list of string entries.
 */
package unnamed

interface HotSearchView : PagedListView {

    fun showLoading(isLoading: Boolean)

    fun showToast(msg: String)

    fun setHotList(list: List<String>)
}
