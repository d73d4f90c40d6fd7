/*
 * View contract that receives an IncomeDetailBean plus loading, toast, coded result, post-success,
 * goToPay and goToVerify callbacks.
 */
package unnamed

import com.dalsavia.bean.IncomeDetailBean

interface IncomeDetailView : PagedListView {

    fun setData(bean: IncomeDetailBean)

    fun showLoading(isLoading: Boolean, msg: String)

    fun postSuccess()

    fun goToPay()

    fun goToVerify()

    fun showResult(code: Int, msg: String)

    fun showToast(msg: String)
}
