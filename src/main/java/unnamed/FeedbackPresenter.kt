/*
 * Sends user feedback to the server and reports the outcome through the attached view.
 * submitFeedback builds the request parameters, shows a loading message and enqueues the call. The
 * callback then shows a success or failure result, and on success it also schedules a delayed
 * onSuccess call. Each step checks that the view is still attached, because the callback can
 * arrive after the view has detached.
 */
package unnamed

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils

class FeedbackPresenter : BasePresenter<LoadingResultView>(), FeedbackContract {
    override fun submitFeedback(content: String) {
        if (!isViewAttached()){
            return
        }
        val params = LinkedHashMap<String, Any>()
        params["content"] = content
        val ip = IpUtils.getIp(Utils.getApp())
        // The ip entry is added only when a non-empty address is found.
        if (!StringUtils.isEmpty(ip)) params["ip"] = ip!!
        view.showLoading(true,"正在提交...")
        ApiManager.getInstance().postFeedback(params).enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()){
                    return
                }
                view.showResult(1,"提交失败，请稍后重试")
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()){
                    return
                }
                val info = parseResponse(response)
                if (handleResponseCode(view.context, info.code, response)) {
                    view.showResult(0,info.msg!!)
                    // After the success message, a task scheduled with argument 1 calls onSuccess
                    // if the view is still attached, then cancels the delay manager.
                    DelayTaskManager.getInstance().schedule(1, object : DelayTaskManager.DelayTaskCallback {
                        override fun execute() {
                            if (isViewAttached()) view.onSuccess()
                            DelayTaskManager.getInstance().cancel()
                        }
                    })
                }else if (!StringUtils.isEmpty(info.msg)){
                    view.showResult(1,info.msg!!)
                }else{
                    view.showResult(1,"提交失败，请稍后重试")
                }
            }
        })
    }

}
