/*
 * A paged list view that adds session data, a refreshing indicator and toast messages.
 */
package unnamed

interface RefreshableView : PagedListView {

    fun setData(token: String?, user_id: String?)

    fun showRefreshing(show: Boolean)

    fun showToast(msg: String)
}
