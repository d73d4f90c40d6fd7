/*
 * Sends a login request and turns the server code into view actions. Code 200 stores the user,
 * token and login flag, broadcasts login-related events, shows the message and calls loginSuccess
 * after a delay. Code 201 sends the user to phone binding with the oauth fields taken from the
 * request map. Any other code, or a transport failure, shows an error result.
 */
package unnamed

import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.dalsavia.R
import com.dalsavia.bean.UserInfoBean

class LoginPresenter : BasePresenter<LoginView>(), LoginContract {
    override fun login(map: Map<String, Any>) {
        if (!isViewAttached()) return
        view.showLoading(true, "")
        ApiManager.getInstance().login(map).enqueue(object : ApiCallback<String> {
            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) return
                val result = parseResponse(response)
                when (result.code) {
                    200 -> {
                        val bean = Gson().fromJson(
                            result.data as String,
                            UserInfoBean::class.java
                        )
                        // These are saved before the events are posted, so subscribers handling
                        // them find the new user, token and login flag already stored.
                        SpUtils.put("user_info", Gson().toJson(bean))
                        SpUtils.put("token", bean.token)
                        SpUtils.put("is_login", true)
                        RxBus.getDefault().post(LoginEvent())
                        RxBus.getDefault().post(UserInfoChangedEvent())
                        RxBus.getDefault().post(InvitationCodeEvent(bean.invitation_code))
                        view.showResult(0, result.msg!!)
                        // The success message shows first, and loginSuccess runs after the
                        // scheduled delay only if the view is still attached.
                        DelayTaskManager.getInstance().schedule(1, object : DelayTaskManager.DelayTaskCallback {
                            override fun execute() {
                                if (isViewAttached()) view.loginSuccess()
                                DelayTaskManager.getInstance().cancel()
                            }
                        })
                    }
                    // The account still has to be bound to a phone number
                    201 -> {
                        // The request map must hold oath_type as an Int and openid as a String, or
                        // these casts throw.
                        view.showLoading(false, "")
                        val oauthType = map["oath_type"] as Int
                        val openid = map["openid"] as String
                        view.goToBindPhone(oauthType, openid)
                    }
                    else -> {
                        // In showResult, 0 means success and 1 means failure; a missing or empty
                        // server message falls back to the app's network_error string.
                        if (StringUtils.isEmpty(result.msg)) {
                            view.showResult(
                                1,
                                com.blankj.utilcode.util.Utils.getApp()
                                    .getString(R.string.network_error)
                            )
                        } else {
                            view.showResult(1, result.msg!!)
                        }
                    }
                }
            }

            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) return
                // A transport failure uses the same failure code 1 as a response the server
                // rejected.
                view.showResult(1, "${t.message}")
            }
        })
    }
}
