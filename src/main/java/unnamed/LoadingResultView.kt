/*
 * A paged list view that can also show a loading state, a result message and success.
 */
package unnamed

interface LoadingResultView : PagedListView {
    fun showLoading(show: Boolean, message: String?)

    fun showResult(code: Int, message: String?)

    fun onSuccess()
}
