/*
 * Fetches the poster list over the API and reports the result to the attached view. The loading
 * indicator goes on before the request and off in either callback. Then the view gets the parsed
 * list, the server message, or a generic network error toast. Each callback checks that the view
 * is still attached, because the request finishes asynchronously and the view may be gone by then.
 */
package unnamed

import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalsavia.R
import com.dalsavia.bean.PosterBean

class PosterPresenter : BasePresenter<PosterView>(), PosterContract {
    override fun loadPosters() {
        if (!isViewAttached()) return
        view.showLoading(true)
        ApiManager.getInstance()
            .getPoster().enqueue(object : ApiCallback<String> {
                override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                    if (!isViewAttached()) return
                    view.showLoading(false)
                    val result = parseResponse(response)
                    // handleResponseCode decides success from the result code. If it fails, the
                    // server message is shown, or the generic network error when that message is
                    // empty.
                    if (handleResponseCode(view.context, result.code, response)) {
                        // data must be a JSON string here, because the cast to String throws
                        // otherwise.
                        val list =
                            Gson().fromJson<List<PosterBean?>>(
                                result.data as String,
                                PosterListType().type
                            )
                        view.showPosters(list as List<PosterBean>)
                    } else if (StringUtils.isEmpty(result.msg)) {
                        view.showToast(com.blankj.utilcode.util.Utils.getApp().getString(R.string.network_error))
                    } else {
                        view.showToast(result.msg!!)
                    }
                }

                override fun onFailure(call: ApiCall<String>, t: Throwable) {
                    if (!isViewAttached()) return
                    view.showLoading(false)
                    view.showToast(
                        com.blankj.utilcode.util.Utils.getApp().getString(R.string.network_error)
                    )
                }
            })
    }

    /**
     * Subclassing TypeToken keeps the List<PosterBean?> generic argument available at runtime,
     * which Gson needs to build typed elements.
     */
    class PosterListType : TypeToken<List<PosterBean?>?>()
}
