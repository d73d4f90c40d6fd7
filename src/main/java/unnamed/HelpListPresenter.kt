/*
 * Pages through the help list for a LoadMoreListView. currentPage holds the next page to request,
 * and hasData records whether any page has been shown since the last refresh; a refresh resets
 * both before making the call. A reply whose last_page is at least currentPage is shown and moves
 * the page forward; otherwise the view gets either the end-of-list signal or the empty state.
 * Network failures and rejected codes both go through showFailureState, which keeps loaded content
 * and reports a load-more failure, or shows the error view when nothing has loaded yet.
 */
package unnamed

import com.google.gson.Gson
import com.dalsavia.bean.HelpListBean
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HelpListPresenter : BasePresenter<LoadMoreListView>(), HelpListPresenterContract {
    private var currentPage = 1
    private var hasData = false

    // type: 0 = refresh, 1 = load more
    override fun loadData(type: Int) {
        if (!isViewAttached()) {
            return
        }
        if (type == 0) {
            currentPage = 1
            hasData = false
            getView().showLoadingView(true)
        }
        ApiManager.getInstance().getHelpLists(currentPage)
            .enqueue(object : Callback<String> {
                override fun onFailure(call: Call<String>, t: Throwable) {
                    showFailureState()
                }

                override fun onResponse(
                    call: Call<String>,
                    response: Response<String>
                ) {
                    if (!isViewAttached()) {
                        return
                    }
                    getView().showLoadingView(false)
                    getView().onLoadMoreComplete()
                    val result = parseResponse(response)
                    if (!handleResponseCode(getView().context, result.code, response)) {
                        showFailureState()
                        return
                    }
                    val bean = Gson().fromJson(result.data as String, HelpListBean::class.java)
                    // Example: with last_page 3, the requests for pages 1, 2 and 3 each show their
                    // data and leave currentPage at 2, 3 and 4. The next load asks for page 4,
                    // fails this test, and ends in noMoreData.
                    if (bean.last_page >= currentPage) {
                        hasData = true
                        currentPage++
                        when (type) {
                            0 -> {
                                getView().setNewData(bean.data as MutableList<*>)
                            }
                            1 -> {
                                getView().addData(bean.data as MutableList<*>)
                            }
                        }
                        getView().showContentView(true)
                        getView().showErrorView(false)
                        getView().showEmptyView(false)
                    } else if (hasData) {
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
            })
    }

    private fun showFailureState() {
        if (!isViewAttached()) {
            return
        }
        getView().showLoadingView(false)
        getView().onLoadMoreComplete()
        if (hasData) {
            getView().showContentView(true)
            getView().showErrorView(false)
            getView().loadMoreFailed()
        } else {
            getView().showContentView(false)
            getView().showErrorView(true)
        }
    }
}
