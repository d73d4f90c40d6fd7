/*
 * Requests SMS codes and resets passwords on the server, reporting through the attached view. Each
 * method checks that the view is attached, shows a loading message and enqueues a call. The
 * callbacks check attachment again before touching the view. Success shows the server message with
 * result type 0. Failures use type 1 with either the server message or a generic network error.
 */
package unnamed

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.dalsavia.R

class SmsCodePresenter : BasePresenter<SmsCodeView>(), SmsContract {
    override fun requestSmsCode(mobile:String, type: Int) {
        if (!isViewAttached()) {
            return
        }
        view.showLoading("获取中...")
        ApiManager.getInstance().getSmsCode(mobile,type).enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) {
                    return
                }
                // On a transport failure the view is told that the request failed and is shown the
                // throwable's message, which reads "null" when the throwable has none.
                view.getSmsCodeError()
                view.showResult(1,t.message.toString())
            }

            override fun onResponse(call: ApiCall<String>,response:ApiResponse<String>) {
                if (!isViewAttached()){
                    return
                }
                //请求处理,输出结果
                val info = parseResponse(response)
                if (handleResponseCode(view.context, info.code, response)) {

                    view.showResult(0,info.msg!!)
                    // Restarts the view's countdown with 60 * 1000 = 60000.
                    view.resetCountDown(60 * 1000)
                }  else {
                    if (StringUtils.isEmpty(info.msg)) {
                        view.showResult(1,Utils.getApp().getString(R.string.network_error))
                    } else {
                        view.showResult(1,info.msg!!)
                    }
                    // Server rejections also trigger getSmsCodeError, the same as transport
                    // failures.
                    view.getSmsCodeError()

                }
            }

        })

    }

    override fun resetPassword(phone: String, pwd: String, code: String) {
        if (!isViewAttached()){
            return
        }
        view.showLoading("正在修改...")
        ApiManager.getInstance().forgetPassword(phone,pwd,code).enqueue(object : ApiCallback<String>{
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()){
                    return
                }
                // Unlike requestSmsCode, a transport failure here only shows the message.
                view.showResult(1,t.message.toString())
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()){
                    return
                }
                val info = parseResponse(response)
                if (handleResponseCode(view.context, info.code, response)) {
                    view.showResult(0,info.msg!!)
                    // After a successful reset, a task scheduled with argument 1 calls onSuccess
                    // if the view is still attached, then cancels the delay manager.
                    DelayTaskManager.getInstance().schedule(1, object : DelayTaskManager.DelayTaskCallback {
                        override fun execute() {
                            if (isViewAttached()) view.onSuccess()
                            DelayTaskManager.getInstance().cancel()
                        }
                    })
                }else{
                    if (StringUtils.isEmpty(info.msg)) {
                        view.showResult(1,Utils.getApp().getString(R.string.network_error))
                    } else {
                        view.showResult(1,info.msg!!)
                    }
                }
            }
        })
    }

}
