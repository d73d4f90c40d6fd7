/*
 * Submits a password change and reports the outcome through showResult, where 0 marks success and
 * 1 marks failure. changePassword shows a loading message and then enqueues the update request. On
 * success it schedules a delayed task that calls onSuccess only after DelayTaskManager fires.
 * Failures never call onSuccess.
 */
package unnamed

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.dalsavia.R

class PasswordPresenter : BasePresenter<ModifyPwdView>(), PasswordContract {

    override fun changePassword(old: String, new: String, repeat: String) {
        if (!isViewAttached()) return
        view.showLoading("修改中...")
        ApiManager.getInstance().updatePassword(old, new, repeat)
            .enqueue(object : ApiCallback<String> {
                override fun onFailure(call: ApiCall<String>, t: Throwable) {
                    if (!isViewAttached()) return
                    // Transport failures show the throwable's message, which becomes the text
                    // "null" when absent.
                    view.showResult(1, t.message.toString())
                }

                override fun onResponse(
                    call: ApiCall<String>,
                    httpResponse: ApiResponse<String>
                ) {
                    if (!isViewAttached()) return
                    val response = parseResponse(
                        httpResponse
                    )
                    if (handleResponseCode(
                            view.context,
                            response.code,
                            httpResponse
                        )
                    ) {
                        // The success branch shows the server message, and the !! throws if the
                        // server sent none.
                        view.showResult(
                            0,
                            response.msg!!
                        )
                        DelayTaskManager.getInstance().schedule(1,
                            object : DelayTaskManager.DelayTaskCallback {
                                override fun execute() {
                                    // The view may detach during the delay, so attachment is
                                    // checked again. The manager's schedule is cancelled whether
                                    // or not the view remains.
                                    if (isViewAttached()) view.onSuccess()
                                    DelayTaskManager.getInstance().cancel()
                                }
                            })
                    } else if (StringUtils.isEmpty(response.msg)) {
                        view.showResult(
                            1,
                            Utils.getApp()
                                .getString(R.string.network_error)
                        )
                    } else {
                        view.showResult(
                            1,
                            response.msg!!
                        )
                    }
                }
            })
    }

}
