/*
 * Drives a payment and task-acceptance screen: it reads the user's credit balance, pays the
 * service fee and accepts a task by id, each through one asynchronous request. Every callback
 * first checks that the view is attached. Successful payment and acceptance hand their final view
 * callback to DelayTaskManager with a delay of 1, so the toast or result is visible before the
 * view moves on. Failures show the server message, or the network-error text when that message is
 * empty.
 */
package unnamed

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.dalsavia.R
import com.dalsavia.ui.activity.InfoSettingAct

import java.util.LinkedHashMap

import org.json.JSONObject

class PayPresenter : BasePresenter<ResultView>(), PayContract {

    override fun loadCredit() {
        if (!isViewAttached()) {
            return
        }
        view.showLoading(true, "")
        ApiManager.getInstance().getMyCredit().enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) {
                    return
                }
                view.showLoading(false, "")
                val msg = Utils.getApp().getString(R.string.network_error)
                view.showToast(msg)
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) {
                    return
                }
                view.showLoading(false, "")
                val info = parseResponse(response)
                if (handleResponseCode(view.context, info.code, response)) {
                    // The data field holds a JSON string, and its credit2 entry is passed on as
                    // text; for example {"credit2":"12.50"} gives setData("12.50"). getString
                    // throws JSONException if the key is absent.
                    val jsonObject = JSONObject(info.data!! as String)
                    val credit = jsonObject.getString("credit2")
                    view.setData(credit)
                } else {
                    if (StringUtils.isEmpty(info.msg)) {
                        val msg = Utils.getApp().getString(R.string.network_error)
                        view.showToast(msg)
                    } else {
                        view.showToast(info.msg!!)
                    }
                }
            }
        })
    }

    override fun confirmPay() {
        if (!isViewAttached()) {
            return
        }
        view.showLoading(true, "")
        // The loading indicator is hidden as soon as any reply or failure arrives, before the
        // response code is inspected.
        ApiManager.getInstance().payForServiceFee().enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) {
                    return
                }
                view.showLoading(false, "")
                val msg = Utils.getApp().getString(R.string.network_error)
                view.showToast(msg)
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) {
                    return
                }
                view.showLoading(false, "")
                val info = parseResponse(response)
                if (handleResponseCode(view.context, info.code, response)) {
                    //付费成功，更新缓存
                    UserCache.updatePayService()
                    view.showToast(info.msg!!)
                    //延迟执行支付成功回调
                    DelayTaskManager.getInstance().schedule(1,
                        object : DelayTaskManager.DelayTaskCallback {
                            // Checks attachment again because the view may have gone during the
                            // delay; cancel runs either way.
                            override fun execute() {
                                if (isViewAttached()) view.paySuccess()
                                DelayTaskManager.getInstance().cancel()
                            }
                        })
                } else {
                    if (StringUtils.isEmpty(info.msg)) {
                        val msg = Utils.getApp().getString(R.string.network_error)
                        view.showToast(msg)
                    } else {
                        view.showToast(info.msg!!)
                    }
                }
            }
        })
    }

    /**
     * Accepts a task by sending status 1 to the same completeTask endpoint used for order status
     * changes. Unlike loadCredit and confirmPay, this method reports its outcome through
     * showResult rather than a toast.
     */
    override fun acceptTask(id: Int) {
        if (!isViewAttached()) {
            return
        }
        view.showLoading(true, "")
        val map = LinkedHashMap<String, Any>()
        map["id"] = id
        map["status"] = 1
        ApiManager.getInstance().completeTask(map).enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) {
                    // A failure here reports through showResult with code 1, matching the order
                    // status requests.
                    return
                }
                val msg = Utils.getApp().getString(R.string.network_error)
                view.showResult(1, msg)
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) {
                    return
                }
                val info = parseResponse(response)
                if (handleResponseCode(view.context, info.code, response)) {
                    // Posts TaskRefreshEvent to RxBus subscribers, then reports success to this
                    // view with an empty message.
                    RxBus.getDefault().post(TaskRefreshEvent())
                    view.showResult(0, "")
                    DelayTaskManager.getInstance().schedule(
                        1,
                        object : DelayTaskManager.DelayTaskCallback {
                            override fun execute() {
                                if (isViewAttached()) view.acceptSuccess()
                                DelayTaskManager.getInstance().cancel()
                            }
                        })
                } else{
                    // Code 201 is handled apart from other failures. Its message is shown only
                    // when it is non-empty, and after the delay InfoSettingAct is started with the
                    // view's context.
                    if (info.code==201){
                        if(!StringUtils.isEmpty(info.msg)){
                            view.showResult(1,info.msg!!)
                        }
                        DelayTaskManager.getInstance().schedule(
                            1,
                            object : DelayTaskManager.DelayTaskCallback {
                                override fun execute() {
                                    if (isViewAttached()) InfoSettingAct.start(view.context)
                                    DelayTaskManager.getInstance().cancel()
                                }
                            })
                    }else{
                        if (StringUtils.isEmpty(info.msg)) {
                            val msg = Utils.getApp().getString(R.string.network_error)
                            view.showResult(1, msg)
                        } else {
                            view.showResult(1, info.msg!!)
                        }
                    }
                }
            }
        })
    }
}
