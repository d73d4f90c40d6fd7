/*
 * Fetches the broker ranking and tells a SimpleListView which of content, empty or error to show.
 * loadBrokerList enqueues getRanking. The callback parses the body with parseResponse, checks the
 * code with handleResponseCode, and decodes the data text into BrokerBean items. hasLoadedData
 * records whether a non-empty list has arrived, so later failures or empty replies keep the shown
 * list instead of switching to the error or empty view.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalsavia.bean.BrokerBean

class BrokerPresenter : BasePresenter<SimpleListView>(), BrokerPresenterContract {
    /**
     * Nothing here resets it, so it stays true for the presenter's life once set.
     */
    private var hasLoadedData = false

    /**
     * Shared path for a network failure and a non-200 code: with data already shown it keeps the
     * list and fails the footer; otherwise it shows the error view.
     */
    private fun showStateView() {
        if (!isViewAttached()) return
        getView().showLoadingView(false)
        getView().onLoadMoreComplete()
        if (hasLoadedData) {
            getView().showContentView(true)
            getView().showErrorView(false)
            getView().loadMoreFailed()
        } else {
            getView().showContentView(false)
            getView().showErrorView(true)
        }
    }

    override fun loadBrokerList(type: Int) {
        if (!isViewAttached()) return
        // The call is asynchronous and the view may detach before it returns, so both callbacks
        // recheck isViewAttached; onFailure does so inside showStateView.
        ApiManager.getInstance().getRanking(type).enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                showStateView()
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) return
                getView().showLoadingView(false)
                getView().onLoadMoreComplete()
                val resultInfo = parseResponse(response)
                if (handleResponseCode(getView().context, resultInfo.code, response)) {
                    // data comes back from parseResponse as text. The TypeToken keeps BrokerBean
                    // as the element type, so Gson does not produce generic maps.
                    val list: List<BrokerBean> = Gson().fromJson(resultInfo.data as String, object :
                        TypeToken<List<BrokerBean>>() {}.type)
                    if (list.isNotEmpty()) {
                        hasLoadedData = true
                        getView().setNewData(list)
                        getView().showContentView(true)
                        getView().showErrorView(false)
                        getView().showEmptyView(false)
                    } else {
                        // An empty reply after earlier data keeps the list and marks the footer as
                        // having no more data.
                        if (hasLoadedData) {
                            getView().showContentView(true)
                            getView().showErrorView(false)
                            getView().showEmptyView(false)
                            getView().noMoreData()
                        } else {
                            getView().showEmptyView(true)
                            getView().showErrorView(false)
                            getView().showContentView(false)
                        }
                    }
                } else {
                    showStateView()
                }
            }
        })
    }
}
