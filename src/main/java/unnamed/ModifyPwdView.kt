/*
 * Password-change screen callbacks: a loading message, a coded result and a success hook.
 */
package unnamed

interface ModifyPwdView:PagedListView {
    fun showLoading(msg:String)
    fun showResult(code:Int,msg:String)
    fun onSuccess()
}
