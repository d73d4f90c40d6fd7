/*
 * Login screen contract, including passing an OAuth type and openid to phone binding.
 */
package unnamed

interface LoginView: PagedListView {
    fun showLoading(visible: Boolean, text: String)
    fun showResult(status: Int, message: String)
    fun loginSuccess()
    fun goToBindPhone(oauthType: Int, openid: String)
}
