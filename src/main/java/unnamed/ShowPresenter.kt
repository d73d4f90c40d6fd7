/*
 * Pages through a category's task list and drives a TaskListView. loadShows with type 0 starts
 * over at page 1, clears hasLoadedData and shows the spinner. Type 1 requests the next page and
 * appends it. currentPage holds the next page to request and advances only when the reply's
 * last_page covers it. The state views follow the same rules as BrokerPresenter.
 */
package unnamed

import com.blankj.utilcode.util.GsonUtils
import com.dalsavia.bean.ShowBean

class ShowPresenter : BasePresenter<TaskListView>(), ShowPresenterContract {

    private var hasLoadedData = false
    /**
     * For example, if a fresh load gets last_page 3, this becomes 2. After pages 2 and 3 it is 4,
     * and the next load-more fails the last_page check and calls noMoreData.
     */
    private var currentPage = 1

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

    override fun loadShows(type: Int, mCurrentTab: Int) {
        if (!isViewAttached()) return
        // Any type other than 0 keeps the current page and flags.
        if (type == 0) {
            currentPage = 1
            hasLoadedData = false
            getView().showLoadingView(true)
        }

        // A linked map keeps the parameters in insertion order for the request.
        val map = linkedMapOf<String, Any>()
        map["category_id"] = mCurrentTab
        map["current_page"] = currentPage

        ApiManager.getInstance().getTaskLists(map).enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                showStateView()
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) return
                getView().showLoadingView(false)
                getView().onLoadMoreComplete()

                val resultInfo = parseResponse(response)
                if (!handleResponseCode(getView().context, resultInfo.code, response)) {
                    showStateView()
                    return
                }

                // data is text from parseResponse, decoded again into a ShowBean.
                val showBean = GsonUtils.fromJson(resultInfo.data as String, ShowBean::class.java)
                // A fresh load with last_page 0 fails this check (0 is less than 1) and, with no
                // earlier data, shows the empty view.
                if (showBean.last_page >= currentPage) {
                    hasLoadedData = true
                    // Advanced only after a successful page, so a failed request retries the same
                    // page next time.
                    currentPage++

                    when (type) {
                        0 -> getView().setNewData(showBean.data as MutableList<*>)
                        1 -> getView().addData(showBean.data as MutableList<*>)
                    }

                    getView().showContentView(true)
                    getView().showErrorView(false)
                    getView().showEmptyView(false)
                } else {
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
            }
        })
    }
}
