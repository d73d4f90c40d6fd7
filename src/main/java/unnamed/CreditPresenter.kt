/*
 * Fetches two credit values and shows them on a refreshable view, turning its refresh indicator on
 * before the request and off in both callbacks. loadCredits starts an asynchronous call. Each
 * callback first returns early if the view has detached. It then either parses the success payload
 * or shows an error toast.
 */
package unnamed

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.dalsavia.R
import org.json.JSONObject

class CreditPresenter : BasePresenter<RefreshableView>(), CreditContract {


    override fun loadCredits() {
        if (!isViewAttached()) return
        view.showRefreshing(true)
        ApiManager.getInstance().getMyCredit()
            .enqueue(object : ApiCallback<String> {
                override fun onFailure(call: ApiCall<String>, t: Throwable) {
                    if (!isViewAttached()) return
                    view.showRefreshing(false)
                    view.showToast(Utils.getApp().getString(R.string.network_error))
                }

                override fun onResponse(call: ApiCall<String>, httpResponse: ApiResponse<String>) {
                    if (!isViewAttached()) return
                    view.showRefreshing(false)
                    val response = parseResponse(httpResponse)
                    // On success, data is a JSON object string whose credit1 and credit2 fields go
                    // to setData as score and money. getString throws if either field is missing.
                    if (handleResponseCode(view.context, response.code, httpResponse)) {
                        val jsonObject = JSONObject(response.data!! as String)
                        val score = jsonObject.getString("credit1")
                        val money = jsonObject.getString("credit2")
                        view.setData(score, money)

                    } else if (StringUtils.isEmpty(response.msg)) {
                        view.showToast(Utils.getApp().getString(R.string.network_error))
                    } else {
                        view.showToast(response.msg!!)
                    }
                }
            })

    }
}
