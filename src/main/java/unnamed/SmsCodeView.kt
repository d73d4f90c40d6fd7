/*
 * Paged list view for SMS-code flows, including a countdown reset and result reporting.
 */
package unnamed

interface SmsCodeView : PagedListView {

    fun resetCountDown(millisInFuture: Long)

    fun onSuccess()

    fun showResult(code: Int, msg: String)

    fun showLoading(msg: String)

    fun getSmsCodeError()
}
