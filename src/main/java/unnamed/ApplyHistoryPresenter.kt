/*
 * Fetches the history list page by page from getWithdrawLists and switches a BaseListView between
 * its loading, content, empty and error states. loadPage(0) restarts at page 1 and replaces the
 * rows, while loadPage(1) appends the next page; both share pageIndex and hasData. Failures and
 * rejected response codes go through showLoadResult.
 */
package unnamed

import com.blankj.utilcode.util.GsonUtils
import com.dalsavia.bean.ApplyHistoryBean

class ApplyHistoryPresenter : BasePresenter<BaseListView>(),
    ApplyHistoryContract {

    /**
     * Next page to request. It is reset to 1 on refresh and advanced only after a page is
     * accepted, so a failed load retries the same page.
     */
    private var pageIndex = 1

    /**
     * True once any page has loaded; it picks content-plus-footer
     * over the full error screen.
     */
    private var hasData = false

    /**
     * Shared failure path: when rows are already shown, only the footer reports the failure;
     * otherwise the error view replaces the whole list area.
     */
    private fun showLoadResult() {
        if (!isViewAttached()) return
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

    override fun loadPage(loadType: Int) {
        if (!isViewAttached()) return
        // A refresh resets paging before the request. hasData goes false, so a failed refresh
        // shows the full error screen.
        if (loadType == 0) {
            pageIndex = 1
            hasData = false
            getView().showLoadingView(true)
        }
        ApiManager.getInstance().getWithdrawLists(pageIndex)
            .enqueue(object : ApiCallback<String> {
                override fun onFailure(call: ApiCall<String>, t: Throwable) {
                    showLoadResult()
                }

                override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                    if (!isViewAttached()) return
                    getView().showLoadingView(false)
                    getView().onLoadMoreComplete()
                    val info = parseResponse(response)
                    if (handleResponseCode(getView().context, info.code, response)) {
                        val bean =
                            GsonUtils.fromJson(info.data as String, ApplyHistoryBean::class.java)
                        // With last_page 3, a refresh loads page 1 and pageIndex becomes 2. Pages
                        // 2 and 3 follow, and the next request, for page 4, falls to the else
                        // branch.
                        if (bean.last_page >= pageIndex) {
                            hasData = true
                            pageIndex++
                            when (loadType) {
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
                        } else {
                            // Past the last page, existing rows get a no-more-data footer, while
                            // an empty first page shows the empty view instead.
                            if (hasData) {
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
                        showLoadResult()
                    }
                }
            })
    }

}
