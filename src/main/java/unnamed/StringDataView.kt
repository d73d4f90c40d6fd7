/*
 * Paged-list screen contract that receives its data as one raw string, with loading and toast
 * hooks.
 */
package unnamed

interface StringDataView : PagedListView {

    fun setData(data: String)
    fun showLoading(isShowLoading: Boolean)
    fun showToast(msg: String)
}
