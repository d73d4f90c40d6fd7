/*
 * Callbacks RegisterPresenter uses to report register, SMS code and login progress.
 */
package unnamed

interface RegisterView : PagedListView {
    fun loginSuccess()
    fun showLoading(message: String)
    fun showResult(code: Int, message: String?)
    fun resetCountDown(millis: Long)
    fun getSmsCodeError()
}
