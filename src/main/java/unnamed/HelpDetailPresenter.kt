/*
 * Loads one help entry by id and shows it on an attached AnnounceDetailView. The request runs
 * asynchronously, so attachment is checked before the call and again in each callback, because the
 * view may be gone by the time the reply arrives. The loading indicator is shown before the
 * request and hidden in both callbacks. A failed call or a rejected code ends in a toast, and a
 * success parses result.data into an AnnounceDetailBean.
 */
package unnamed

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.dalsavia.R
import com.dalsavia.bean.AnnounceDetailBean
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HelpDetailPresenter : BasePresenter<AnnounceDetailView>(),
    AnnounceContract {
    override fun loadDetail(helpId: Int) {
        if (!isViewAttached()) {
            return
        }
        getView().showLoading(true)
        ApiManager.getInstance().getHelpInfo(helpId).enqueue(object : Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {
                if (!isViewAttached()) {
                    return
                }
                getView().showLoading(false)
                val msg = Utils.getApp().getString(R.string.network_error)
                getView().showToast(msg)
            }

            override fun onResponse(
                call: Call<String>,
                response: Response<String>
            ) {
                if (!isViewAttached()) {
                    return
                }
                getView().showLoading(false)
                val result = parseResponse(response)
                if (handleResponseCode(getView().context, result.code, response)) {
                    // Once handleResponseCode passes, result.data is taken as a JSON string and
                    // parsed into the same detail bean type that the announcement views use.
                    val bean = GsonUtils.fromJson(
                        result.data as String,
                        AnnounceDetailBean::class.java
                    )
                    getView().setData(bean)
                } else {
                    if (StringUtils.isEmpty(result.msg)) {
                        val msg = Utils.getApp().getString(R.string.network_error)
                        getView().showToast(msg)
                    } else {
                        // The !! holds only when StringUtils.isEmpty returned false for the message.
                        getView().showToast(result.msg!!)
                    }
                }
            }
        })
    }
}
