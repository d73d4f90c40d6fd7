/*
 * Loads one notice by id and hands the decoded detail to the attached view, reporting failures as
 * toast messages. The request is asynchronous, so each callback checks again that the view is
 * still attached before using it. The loading indicator is turned off on both the failure path and
 * the response path.
 */
package unnamed

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.dalsavia.R
import com.dalsavia.bean.AnnounceDetailBean

class AnnouncePresenter : BasePresenter<AnnounceDetailView>(), AnnounceContract {

    override fun loadDetail(id: Int) {
        if (!isViewAttached()) {
            return
        }
        view.showLoading(true)
        ApiManager.getInstance().getNoticeInfo(id).enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) {
                    return
                }
                view.showLoading(false)
                val msg = Utils.getApp().getString(R.string.network_error)
                view.showToast(msg)
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) {
                    return
                }
                view.showLoading(false)
                val info = parseResponse(response)
                // Only a code accepted by handleResponseCode leads to decoding. Otherwise the
                // server message is shown, or the network-error text when that message is empty.
                if (handleResponseCode(view.context, info.code, response)) {
                    val announceDetailBean = GsonUtils.fromJson(info.data as String, AnnounceDetailBean::class.java)
                    view.setData(announceDetailBean)
                } else {
                    if (StringUtils.isEmpty(info.msg)) {
                        val msg = Utils.getApp().getString(R.string.network_error)
                        view.showToast(msg)
                    } else {
                        view.showToast(info.msg!!)
                    }
                }
            }
        })
    }
}
