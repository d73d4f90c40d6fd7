/*
 * Fetches the member's authorization info per loadOauthInfo call and pushes the parsed
 * MemberOauthBean to the attached OauthView, or a toast on failure. Each callback rechecks
 * attachment, since the view may detach while the request runs.
 */
package unnamed

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.dalsavia.R
import com.dalsavia.bean.MemberOauthBean

class MemberOauthPresenter: BasePresenter<OauthView>(), OauthContract {
    override fun loadOauthInfo() {
        if (!isViewAttached()) return
        ApiManager.getInstance().getMemberForOath().enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) {
                    return
                }
                getView().showToast(Utils.getApp().getString(R.string.network_error))
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                //返回请求
                if (!isViewAttached()) return
                val result = parseResponse(response)
                // Success depends on handleResponseCode, and data must then be a JSON string; an
                // empty server message falls back to the generic network error text.
                if (handleResponseCode(view.context, result.code, response)) {
                    view.setOauthInfo(GsonUtils.fromJson(result.data as String, MemberOauthBean::class.java))
                } else {
                    if (StringUtils.isEmpty(result.msg)) {
                        getView().showToast(Utils.getApp().getString(R.string.network_error))
                    } else {
                        getView().showToast(result.msg!!)
                    }
                }
            }
        })
    }
}
