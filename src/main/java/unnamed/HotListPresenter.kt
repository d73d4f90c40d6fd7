/*
 * Fetches a list of strings from getHostTag and hands it to the attached HotSearchView, with
 * loading and toast feedback. Each callback checks again that the view is attached, because the
 * response can arrive after the view has gone. On success the data string is decoded as a JSON
 * string array through HotListTypeToken.
 */
package unnamed

import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.blankj.utilcode.util.Utils
import com.dalsavia.R

class HotListPresenter : BasePresenter<HotSearchView>(), HotListContract {

    override fun loadHotList() {
        if (!isViewAttached()) {
            return
        }

        view.showLoading(true)
        ApiManager.getInstance().getHostTag().enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) {
                    return
                }
                view.showLoading(false)
                view.showToast(Utils.getApp().getString(R.string.network_error))
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) {
                    return
                }
                view.showLoading(false)
                val baseInfo = parseResponse(response)
                if (handleResponseCode(view.context, baseInfo.code, response)) {
                    val hotList =
                        Gson().fromJson<List<String>>(baseInfo.data as String, HotListTypeToken().type)
                    view.setHotList(hotList)
                } else {
                    // The server message takes priority over the generic network-error text; a
                    // null or empty msg falls back to that text.
                    if (!StringUtils.isEmpty(baseInfo.msg)) {
                        view.showToast(baseInfo.msg!!)
                    } else {
                        view.showToast(Utils.getApp().getString(R.string.network_error))
                    }
                }
            }
        })
    }
}
