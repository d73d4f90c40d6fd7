/*
 * Drives the register screen: register, sendSmsCode and login each send one request and report to
 * the RegisterView through showResult, with 0 for success and 1 for failure. A successful
 * registration goes straight on to login with the same mobile and password. login stores the user
 * info, token and is_login flag, posts the login events on RxBus, shows success, and calls
 * loginSuccess after a delay. Every callback first checks that the view is still attached and does
 * nothing when it is not.
 */
package unnamed

import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.blankj.utilcode.util.Utils
import com.dalsavia.R
import com.dalsavia.bean.UserInfoBean

class RegisterPresenter : BasePresenter<RegisterView>(), LoginContract {

    // 注册
    override fun register(map: Map<String, Any>) {
        if (!isViewAttached()) return
        view!!.showLoading("注册中...")
        ApiManager.getInstance().register(map).enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) return
                view!!.showResult(1, t.message.toString())
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) return
                val info = parseResponse(response)
                // A successful registration shows no result itself; the chained login reports the
                // outcome.
                if (handleResponseCode(
                        view!!.context,
                        info.code,
                        response
                    )
                ) {
                    // 注册成功后自动登录
                    val loginParams: MutableMap<String, Any> = LinkedHashMap()
                    // map must hold mobile and password as strings; the casts throw when either is
                    // missing or of another type.
                    loginParams["mobile"] = map["mobile"] as String
                    loginParams["password"] = map["password"] as String
                    loginParams["oath_type"] = 0
                    login(loginParams)
                } else {
                    if (StringUtils.isEmpty(info.msg)) {
                        view!!.showResult(
                            1,
                            Utils.getApp().getString(R.string.network_error)
                        )
                    } else {
                        view!!.showResult(1, info.msg!!)
                    }
                }
            }
        })
    }

    // 获取短信验证码
    override fun sendSmsCode(mobile: String, type: Int) {
        if (!isViewAttached()) return
        view!!.showLoading("获取中...")
        ApiManager.getInstance().getSmsCode(mobile, 1).enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) return
                // getSmsCodeError is reported for network failures as well as rejected responses.
                view!!.getSmsCodeError()
                view!!.showResult(1, t.message.toString())
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) return
                val info = parseResponse(response)
                if (handleResponseCode(
                        view!!.context,
                        info.code,
                        response
                    )
                ) {
                    // On success the server message is shown and a 60000 ms countdown starts.
                    view!!.showResult(0, info.msg!!)
                    view!!.resetCountDown(60000)
                } else {
                    if (StringUtils.isEmpty(info.msg)) {
                        view!!.showResult(
                            1,
                            Utils.getApp().getString(R.string.network_error)
                        )
                    } else {
                        view!!.showResult(1, info.msg!!)
                    }
                    view!!.getSmsCodeError()
                }
            }
        })
    }

    // 登录
    override fun login(params: Map<String, Any>) {
        // Sends without a loading message or an attachment check of its own; register calls it
        // from a callback that has already checked.
        ApiManager.getInstance().login(params).enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) return
                view?.showResult(1, t.message.toString())
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) return
                val info = parseResponse(response)
                // Success here depends on code 200 alone, without handleResponseCode.
                if (info.code != 200) {
                    if (StringUtils.isEmpty(info.msg)) {
                        view!!.showResult(
                            1,
                            Utils.getApp().getString(R.string.network_error)
                        )
                    } else {
                        view!!.showResult(1, info.msg!!)
                    }
                    return
                }
                // data must be a JSON string for UserInfoBean. The bean is stored back as JSON
                // under user_info, next to the token and the login flag that checkLogin-style
                // reads use.
                val loginInfo = Gson().fromJson(
                    info.data as String,
                    UserInfoBean::class.java
                )
                SpUtils.put("user_info", Gson().toJson(loginInfo))
                SpUtils.put("token", loginInfo.token)
                SpUtils.put("is_login", true)
                // Only on a first login with a service_money other than "0" are the free service
                // days posted, before the login events.
                if (loginInfo.first_login == 1 && "0" != loginInfo.service_money) {
                    RxBus.getDefault().post(FreeServiceDaysEvent(loginInfo.free_service_day))
                }
                // LoginEvent then UserInfoChangedEvent. Subscribers such as MineFragment reload on
                // the second one.
                RxBus.getDefault().post(LoginEvent())
                RxBus.getDefault().post(UserInfoChangedEvent())
                // Code 0 with an empty message signals success; loginSuccess follows after the
                // delay.
                view!!.showResult(0, "")
                // 延迟后通知登录成功
                DelayTaskManager.getInstance().schedule(
                    1,
                    object : DelayTaskManager.DelayTaskCallback {
                        override fun execute() {
                            if (isViewAttached()) view!!.loginSuccess()
                            // Cancels even when the view has gone, so the task does not stay
                            // scheduled.
                            DelayTaskManager.getInstance().cancel()
                        }
                    })
            }
        })
    }
}
