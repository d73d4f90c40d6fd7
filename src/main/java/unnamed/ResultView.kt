/*
 * A view contract that extends PagedListView with callbacks for results, data, acceptance,
 * payment, loading and toasts.
 */
package unnamed

interface ResultView : PagedListView {


    fun showResult(type: Int, message: String)

    fun setData(data: String)

    fun acceptSuccess()

    fun paySuccess()

    fun showLoading(isShow: Boolean, message: String)

    fun showToast(message: String)


}
