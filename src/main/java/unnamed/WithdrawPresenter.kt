/*
 * Presents the withdrawal flow through an IncomeDetailView: a verification check, loading the
 * withdrawal details, and submitting a request. Each method returns early if no view is attached,
 * and each callback repeats that check, because a response can arrive after the view is gone.
 * Responses go through parseResponse and handleResponseCode. Accepted data is parsed with Gson.
 * Rejected ones show the server message, or the network_error string when that message is empty.
 */
package unnamed

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.dalsavia.R
import com.dalsavia.bean.IncomeDetailBean
import com.dalsavia.bean.MemberInfoBean

/**申请提现**/
class WithdrawPresenter : BasePresenter<IncomeDetailView>(), WithdrawContract {

    /**
     * Only the unverified path, the failure path and the error path hide the loading indicator
     * here; the verified path calls goToPay with the indicator still showing.
     */
    override fun checkVerifyStatus() {
        if (!isViewAttached()) return
        view.showLoading(true, "")
        ApiManager.getInstance().getMemberInfo()
            .enqueue(object : ApiCallback<String> {
                override fun onFailure(call: ApiCall<String>, t: Throwable) {
                    if (!isViewAttached()) return
                    view.showToast(Utils.getApp().getString(R.string.network_error))
                    view.showLoading(false, "")
                }

                override fun onResponse(
                    call: ApiCall<String>,
                    response: ApiResponse<String>
                ) {
                    if (!isViewAttached()) return
                    val result = parseResponse(response)
                    if (handleResponseCode(view.context, result.code, response)) {
                        val data = GsonUtils.fromJson(result.data as String, MemberInfoBean::class.java)
                        // Only has_verified equal to 2 leads to payment; any other value, such as
                        // 0 or 1, sends the user to verification.
                        if (data.has_verified == 2) {
                            view.goToPay()
                        } else {
                            //跳转认证
                            view.showLoading(false, "")
                            view.goToVerify()
                        }
                    } else {
                        view.showLoading(false, "")
                        if (!StringUtils.isEmpty(result.msg)) {
                            view.showToast(result.msg!!)
                        } else {
                            view.showToast(Utils.getApp().getString(R.string.network_error))
                        }
                    }
                }

            })
    }

    override fun loadIncomeDetail() {
        if (!isViewAttached()) return
        // The loading indicator is hidden first in both callbacks, so it closes whether or not
        // parsing succeeds.
        view.showLoading(true, "")
        ApiManager.getInstance().getWithdrawInfo()
            .enqueue(object : ApiCallback<String> {
                override fun onResponse(
                    call: ApiCall<String>,
                    response: ApiResponse<String>
                ) {
                    if (!isViewAttached()) return
                    view.showLoading(false, "")
                    val result = parseResponse(response)
                    if (handleResponseCode(view.context, result.code, response)) {
                        val bean =
                            GsonUtils.fromJson(result.data as String, IncomeDetailBean::class.java)
                        view.setData(bean)
                    } else {
                        if (StringUtils.isEmpty(result.msg)) {
                            view.showToast(Utils.getApp().getString(R.string.network_error))
                        } else {
                            view.showToast(result.msg!!)
                        }
                    }

                }

                override fun onFailure(call: ApiCall<String>, t: Throwable) {
                    if (!isViewAttached()) return
                    view.showLoading(false, "")
                    view.showToast(Utils.getApp().getString(R.string.network_error))
                }
            })
    }

    /**提现**/
    override fun withdraw(
        payMethod: Int,
        credit2: String,
        account: String,
        realname: String
    ) {
        if (!isViewAttached()) return
        // The map keys become the request fields, and credit2 is sent as the caller's string
        // without conversion.
        val map = mutableMapOf<String, Any>()
        map["pay_method"] = payMethod
        map["credit2"] = credit2
        map["account"] = account
        map["realname"] = realname
        // Unlike the other two requests, this one shows no loading indicator.
        ApiManager.getInstance().postWithdraw(map)
            .enqueue(object : ApiCallback<String> {
                override fun onFailure(call: ApiCall<String>, t: Throwable) {
                    if (!isViewAttached()) return
                    // showResult takes 0 for success and 1 for failure, and a network failure
                    // counts as failure.
                    view.showResult(1, Utils.getApp().getString(R.string.network_error))
                }

                override fun onResponse(
                    call: ApiCall<String>,
                    response: ApiResponse<String>
                ) {
                    if (!isViewAttached()) return
                    val result = parseResponse(response)
                    if (handleResponseCode(view.context, result.code, response)) {
                        view.showResult(0, result.msg!!)
                        // postSuccess is delayed after the success result. The callback checks the
                        // view again because the view may detach during the delay, and it calls
                        // cancel on the shared manager whether or not the view is attached.
                        DelayTaskManager.getInstance().schedule(1, object : DelayTaskManager.DelayTaskCallback {
                            override fun execute() {
                                if (isViewAttached()) view.postSuccess()
                                DelayTaskManager.getInstance().cancel()
                            }
                        })
                    } else {
                        // Both an empty message and a null message fall back to the network_error
                        // string.
                        if (StringUtils.isEmpty(result.msg)) {
                            view.showResult(1, Utils.getApp().getString(R.string.network_error))
                        } else {
                            view.showResult(1, result.msg!!)
                        }
                    }

                }
            })
    }

}
