package unnamed

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.dalsavia.R

class WithdrawPresenter2 : BasePresenter<PaymentResultView>(), WithdrawContract {
    /**
     * type selects the account fields: 1 uses the account only, 2 and 3 add the real name, 4 also
     * adds the bank name. Other values send only the type.
     */
    override fun submitWithdraw(account: String, name: String, bank: String, type: Int) {
        if (!isViewAttached()) {
            return
        }
        val map = LinkedHashMap<String, Any>()
        when (type) {
            1 -> {
                map["wangwang"] = account
            }
            2 -> {
                map["wxpay_account"] = account
                map["wxpay_realname"] = name
            }
            3 -> {
                map["alipay_account"] = account
                map["alipay_realname"] = name
            }
            4 -> {
                map["bank_account"] = account
                map["bank_realname"] = name
                map["bank_name"] = bank
            }
        }
        map["type"] = type
        // No hide call is shown in either callback, so dismissing the loading state is up to the
        // showResult implementation.
        view.showLoading()
        ApiManager.getInstance().bindOathAccount(map).enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                // The view may detach while the request is in flight, so every callback checks
                // again before touching it.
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
                // On success an event is posted for the matching type, so other screens can show
                // the new account.
                if (handleResponseCode(view.context, resultData.code, response)) {
                    when (type) {
                        1 -> RxBus.getDefault().post(AccountInfo(account))
                        2 -> RxBus.getDefault().post(WechatAccountInfo(account))
                        3 -> RxBus.getDefault().post(AccountHolder(account))
                        4 -> RxBus.getDefault().post(AccountHolder2(account))
                    }
                    // msg is force-unwrapped here, so a success response without a message throws.
                    view.showResult(0, resultData.msg!!)
                    // After a short delay the view is told to finish, and the shared timer is then
                    // cancelled so it does not fire again.
                    DelayTaskManager.getInstance().schedule(1, object : DelayTaskManager.DelayTaskCallback {
                        override fun execute() {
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
