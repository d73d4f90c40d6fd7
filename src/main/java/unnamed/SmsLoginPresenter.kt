/*
 * Drives SMS login by requesting a verification code and by submitting the login map, reporting
 * through the attached RegisterView. showResult receives 0 for success and 1 for failure, with the
 * server msg when it is present and the network-error string when it is empty. A successful code
 * request starts the view's countdown, and a failed one also calls getSmsCodeError. A successful
 * login reports its result first and calls loginSuccess later from a delayed task.
 */
package unnamed

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.dalsavia.R

class SmsLoginPresenter : BasePresenter<RegisterView>(), LoginContract {

    override fun sendSmsCode(mobile: String, type: Int) {
        if (!isViewAttached()) {
            return
        }

        view.showLoading("获取中...")
        ApiManager.getInstance().getSmsCode(mobile, 1).enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) {
                    return
                }
                view.getSmsCodeError()
                view.showResult(1, t.message.toString())
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) {
                    return
                }
                val baseInfo = parseResponse(response)
                if (handleResponseCode(view.context, baseInfo.code, response)) {
                    view.showResult(0, baseInfo.msg!!)
                    // Passes 60 * 1000 = 60000 ms, a one-minute countdown, to the view.
                    view.resetCountDown(60 * 1000L)
                } else {
                    if (StringUtils.isEmpty(baseInfo.msg)) {
                        view.showResult(1, Utils.getApp().getString(R.string.network_error))
                    } else {
                        view.showResult(1, baseInfo.msg!!)
                    }
                    view.getSmsCodeError()
                }
            }
        })
    }

    override fun login(map: Map<String, Any>) {
        if (!isViewAttached()) {
            return
        }
        view.showLoading("")

        ApiManager.getInstance().login(map).enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) {
                    return
                }
                // Unlike sendSmsCode failures, login failures only report the message.
                view.showResult(1, t.message.toString())
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) {
                    return
                }
                val baseInfo = parseResponse(response)
                if (handleResponseCode(view.context, baseInfo.code, response)) {
                    view.showResult(0, "")
                    // loginSuccess runs from a task scheduled through DelayTaskManager with
                    // argument 1, and only if the view is still attached when the task fires. The
                    // task then calls cancel on the manager.
                    DelayTaskManager.getInstance().schedule(1, object : DelayTaskManager.DelayTaskCallback {
                        override fun execute() {
                            if (isViewAttached()) view.loginSuccess()
                            DelayTaskManager.getInstance().cancel()
                        }
                    })
                } else {
                    if (StringUtils.isEmpty(baseInfo.msg)) {
                        view.showResult(1, Utils.getApp().getString(R.string.network_error))
                    } else {
                        view.showResult(1, baseInfo.msg!!)
                    }
                }
            }
        })

    }
}
