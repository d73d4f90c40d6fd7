/*
 * View callbacks for a loading state, a success signal and a coded result message.
 */
package unnamed

interface BindAccountView : PagedListView {
    fun showLoading()

    fun onSuccess()

    fun showResult(code: Int, msg: String)
}
