/*
 * Loads the logistics list and puts LogisticsView into one of three states: content, empty or
 * error. loadLogistics shows the loading indicator and enqueues the request. In either callback it
 * hides the indicator before choosing a state.
 */
package unnamed

import com.google.gson.Gson
import com.dalsavia.bean.LogisticsBean

class LogisticsPresenter : BasePresenter<LogisticsView>(), LogisticsPresenting {

    override fun loadLogistics() {
        if (!isViewAttached()) return
        view.showLoading(true)
        ApiManager.getInstance().getExpressLists().enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                // The view can detach before the asynchronous callback arrives, so attachment is
                // checked again before the view is touched.
                if (!isViewAttached()) return
                view.showLoading(false)
                view.showContentView(false)
                view.showEmptyView(false)
                view.showErrorView(true)
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) return
                view.showLoading(false)

                val bean = parseResponse(response)
                if (handleResponseCode(view.context, bean.code, response)) {
                    val gson = Gson()
                    // LogisticsListType carries the generic List<LogisticsBean> type, which a
                    // plain class literal would lose to erasure.
                    val list = gson.fromJson<List<LogisticsBean>>(bean.data as String, LogisticsListType().type)

                    if (list.isEmpty()) {
                        view.showContentView(false)
                        view.showEmptyView(true)
                        view.showErrorView(false)
                    } else {
                        view.setAdapter(list)
                        view.showContentView(true)
                        view.showEmptyView(false)
                        view.showErrorView(false)
                    }
                } else {
                    // A rejected response code shows the error state, the same as a network
                    // failure.
                    view.showContentView(false)
                    view.showEmptyView(false)
                    view.showErrorView(true)
                }
            }
        })
    }
}
