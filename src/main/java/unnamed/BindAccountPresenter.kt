/*
 * Sends an account-binding request built from the chosen account type and reports the outcome to
 * the attached view. bindAccount fills an insertion-ordered map whose keys depend on type, shows
 * loading and enqueues the call. Both callbacks check again that the view is still attached before
 * touching it. On success it posts a typed account event on RxBus, shows the server message and
 * schedules onSuccess through DelayTaskManager. On failure it shows the server message, or the
 * network-error string when there is none.
 */
package unnamed

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.dalsavia.R
import com.dalsavia.ui.activity.BindAccountAct

class BindAccountPresenter : BasePresenter<BindAccountView>(), BindAccountContract {
    /**
     * type selects the account fields: bind_wang uses the account only, bind_wx and bind_zfb add
     * the real name, bind_bank also adds the bank name. Other values send only the type.
     */
    override fun bindAccount(account: String, name: String, bank: String, type: Int) {
        // Nothing is sent without an attached view, since loading and results are shown on it.
        if (!isViewAttached()) {
            return
        }
        val map = LinkedHashMap<String, Any>()
        when (type) {
            BindAccountAct.bind_wang -> {
                map["wangwang"] = account
            }
            BindAccountAct.bind_wx -> {
                map["wxpay_account"] = account
                map["wxpay_realname"] = name
            }
            BindAccountAct.bind_zfb -> {
                map["alipay_account"] = account
                map["alipay_realname"] = name
            }
            BindAccountAct.bind_bank -> {
                map["bank_account"] = account
                map["bank_realname"] = name
                map["bank_name"] = bank
            }
        }
        // type is added for every value, so an unrecognised type sends a map holding only this
        // key.
        map["type"] = type
        view.showLoading()
        ApiManager.getInstance().bindOathAccount(map).enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                // The view can detach while the request is in flight, so it is checked again here.
                if (!isViewAttached()) {
                    return
                }
                view.showResult(1, Utils.getApp().getString(R.string.network_error))
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) {
                    return
                }
                val resultData = parseResponse(response)
                // handleResponseCode decides success from the parsed code; only then is an account
                // event posted, typed by the same type value used to build the map.
                if (handleResponseCode(view.context, resultData.code, response)) {
                    when (type) {
                        BindAccountAct.bind_wang -> RxBus.getDefault().post(WangwangAccountInfo(account))
                        BindAccountAct.bind_wx -> RxBus.getDefault().post(WechatAccountInfo(account))
                        BindAccountAct.bind_zfb -> RxBus.getDefault().post(AlipayAccountInfo(account))
                        BindAccountAct.bind_bank -> RxBus.getDefault().post(BankAccountInfo(account))
                    }
                    view.showResult(0, resultData.msg!!)
                    DelayTaskManager.getInstance().schedule(1, object : DelayTaskManager.DelayTaskCallback {
                        override fun execute() {
                            // The view is checked again because it can detach during the delay.
                            if (isViewAttached()) view.onSuccess()
                            DelayTaskManager.getInstance().cancel()
                        }
                    })
                } else if (StringUtils.isEmpty(resultData.msg)) {
                    view.showResult(1, Utils.getApp().getString(R.string.network_error))
                } else {
                    view.showResult(1, resultData.msg!!)
                }
            }
        })
    }
}
