/*
 * Fetches one string for the attached StringDataView through getNewMember. Each callback first
 * checks that the view is still attached, because the request can finish after the view is gone. A
 * response accepted by handleResponseCode goes to setData. Otherwise the server message is
 * toasted, or the generic network error text when that message is empty.
 */
package unnamed

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.dalsavia.R

class NewGuidePresenter: BasePresenter<StringDataView>(),NewGuideContract{
    override fun loadIdCardInfo() {
        if (!isViewAttached()) return
        ApiManager.getInstance().getNewMember().enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) return
                getView().showToast(Utils.getApp().getString(R.string.network_error))
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) return
                getView().showLoading(false)
                val result = parseResponse(response)
                if (handleResponseCode(getView().context, result.code, response)) {
                    // data is cast to String, so an accepted response must carry a string payload.
                    getView().setData(result.data as String)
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
