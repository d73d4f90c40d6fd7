/*
 * Drives the charge screen's network work: fetchChargeInfo loads recharge channels, fetchService
 * loads customer-service details, and submitCharge posts a recharge. Each call enqueues an
 * asynchronous request on ApiManager, and each callback first returns if the view has detached,
 * then runs parseResponse and lets handleResponseCode decide success. On success result.data is
 * read as JSON text into a bean and handed to the view; otherwise result.msg is shown, falling
 * back to the network_error string when it is empty. submitCharge reports through showResult, with
 * 0 for success and 1 for failure.
 */
package unnamed

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.blankj.utilcode.util.Utils
import com.dalsavia.R
import com.dalsavia.bean.ChargeBean
import com.dalsavia.bean.ServiceBean

class ChargePresenter : BasePresenter<ChargeViewContract>(),
    ChargeContract {

    /**
     * Shows the loading indicator before the request; both callbacks hide it before reporting
     * anything, as long as the view is still attached.
     */
    override fun fetchChargeInfo() {
        // 检查View是否被绑定
        if (!isViewAttached()) {
            return
        }
        view.showLoading(true, "")
        ApiManager.getInstance().getRechargeChannel().enqueue(object : ApiCallback<String> {
            override fun onFailure(
                call: ApiCall<String>,
                t: Throwable
            ) {
                // Callbacks can arrive after the view detached, so each one checks again before
                // touching view.
                if (!isViewAttached()) {
                    return
                }
                view.showLoading(false, "")
                view.showToast(Utils.getApp().getString(R.string.network_error))
            }

            override fun onResponse(
                call: ApiCall<String>,
                response: ApiResponse<String>
            ) {
                if (!isViewAttached()) {
                    return
                }
                view.showLoading(false, "")
                // result.data must hold the JSON as a String for the cast below to succeed; Gson
                // then maps it onto ChargeBean.
                val result = parseResponse(response)
                if (handleResponseCode(view.context, result.code, response)) {
                    view.setData(
                        Gson().fromJson(result.data as String, ChargeBean::class.java)
                    )
                } else {
                    if (!StringUtils.isEmpty(result.msg)) {
                        view.showToast(result.msg!!)
                    } else {
                        view.showToast(
                            Utils.getApp().getString(R.string.network_error)
                        )
                    }
                }
            }
        })
    }

    /**
     * Unlike fetchChargeInfo, this shows no loading indicator and does not check attachment before
     * sending; it checks only in the callbacks.
     */
    override fun fetchService() {
        ApiManager.getInstance().getCustomer().enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) {
                    return
                }
                view.showToast(Utils.getApp().getString(R.string.network_error))
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) {
                    return
                }
                val result = parseResponse(response)
                if (handleResponseCode(view.context, result.code, response)) {
                    view.setService(GsonUtils.fromJson(result.data as String, ServiceBean::class.java))
                } else {
                    if (!StringUtils.isEmpty(result.msg)) {
                        view.showToast(result.msg!!)
                    } else {
                        view.showToast(
                            Utils.getApp().getString(R.string.network_error)
                        )
                    }
                }
            }
        })
    }

    override fun submitCharge(map: Map<String, Any>) {
        // 检查View是否被绑定
        if (!isViewAttached()) {
            return
        }
        // The loading text is passed here; showResult, not showToast, carries every outcome of
        // this request.
        view.showLoading(true, "正在充值...")
        ApiManager.getInstance().postRecharge(map).enqueue(object : ApiCallback<String> {
            override fun onFailure(
                call: ApiCall<String>,
                t: Throwable
            ) {
                if (!isViewAttached()) {
                    return
                }
                view.showResult(1, Utils.getApp().getString(R.string.network_error))
            }

            override fun onResponse(
                call: ApiCall<String>,
                response: ApiResponse<String>
            ) {
                if (!isViewAttached()) {
                    return
                }
                // When isSuccessful is false the body is not parsed and the generic network error
                // is reported as a failure.
                if (response.isSuccessful) {
                    val result = parseResponse(response)
                    if (handleResponseCode(view.context, result.code, response)) {
                        // Success is reported with the server's msg, which must be non-null here.
                        view.showResult(0, result.msg!!)
                        // After success, chargeSuccess is deferred through DelayTaskManager with a
                        // delay of 1; the task re-checks attachment because it runs later than
                        // this callback.
                        DelayTaskManager.getInstance().schedule(
                            1, object : DelayTaskManager.DelayTaskCallback {
                                override fun execute() {
                                    if (isViewAttached()) view.chargeSuccess()
                                    // 取消调度
                                    DelayTaskManager.getInstance().cancel()
                                }
                            }
                        )
                    } else {
                        if (!StringUtils.isEmpty(result.msg)) {
                            view.showResult(1, result.msg!!)
                        } else {
                            view.showResult(
                                1,
                                Utils.getApp().getString(R.string.network_error)
                            )
                        }
                    }
                } else {
                    // 检查View是否被绑定
                    if (!isViewAttached()) {
                        return
                    }
                    view.showResult(1, Utils.getApp().getString(R.string.network_error))
                }
            }
        })
    }
}
