/*
 * Loads recharge records page by page into a BaseListView, and pageIndex and hasData are shared
 * between loadPage and its callbacks. A refresh resets both and shows the loading view, while a
 * next-page load continues from them. Each reply is parsed, checked by handleResponseCode, then
 * decoded as ChargeHistoryBean. A failure goes through showLoadResult, which keeps loaded content
 * on screen or shows the error view when nothing has loaded yet.
 */
package unnamed

import com.blankj.utilcode.util.GsonUtils
import com.dalsavia.bean.ChargeHistoryBean

/**
 * Recharge records, page by page; the same paging rules as ApplyHistoryPresenter.
 */
class ChargeHistoryPresenter : BasePresenter<BaseListView>(), ApplyHistoryContract {

    /** Next page to request; a fresh load resets it to 1. */
    private var pageIndex = 1

    /** True once any page has loaded. */
    private var hasData = false

    private fun showLoadResult() {
        if (!isViewAttached()) return
        view.showLoadingView(false)
        view.onLoadMoreComplete()
        if (hasData) {
            view.showContentView(true)
            view.showErrorView(false)
            view.loadMoreFailed()
        } else {
            view.showContentView(false)
            view.showErrorView(true)
        }
    }

    /** loadType 0 = refresh, 1 = next page. */
    override fun loadPage(loadType: Int) {
        // Replies and calls can come after the screen has gone, so each path checks attachment
        // before it touches view.
        if (!isViewAttached()) return
        if (loadType == 0) {
            pageIndex = 1
            hasData = false
            view.showLoadingView(true)
        }
        ApiManager.getInstance().getRechargeLists(pageIndex)
            .enqueue(object : ApiCallback<String> {
                override fun onFailure(call: ApiCall<String>, t: Throwable) {
                    showLoadResult()
                }

                override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                    // The screen may have closed while the request ran, and view must not be used
                    // then.
                    if (!isViewAttached()) return
                    view.showLoadingView(false)
                    view.onLoadMoreComplete()
                    val info = parseResponse(response)
                    if (!handleResponseCode(view.context, info.code, response)) {
                        showLoadResult()
                        return
                    }
                    val bean = GsonUtils.fromJson(info.data as String, ChargeHistoryBean::class.java)
                    // A page at or below last_page counts as data and advances pageIndex. Example:
                    // with last_page 3, loading pages 1 to 3 leaves pageIndex at 4, and the next
                    // request falls past the end and ends in noMoreData.
                    if (bean.last_page >= pageIndex) {
                        hasData = true
                        pageIndex++
                        when (loadType) {
                            0 -> view.setNewData(bean.data)
                            1 -> view.addData(bean.data)
                        }
                        view.showContentView(true)
                        view.showErrorView(false)
                        view.showEmptyView(false)
                    } else if (hasData) {
                        view.showContentView(true)
                        view.showErrorView(false)
                        view.showEmptyView(false)
                        view.noMoreData()
                    } else {
                        // Nothing has ever loaded, so the empty view replaces the list.
                        view.showEmptyView(true)
                        view.showErrorView(false)
                        view.showContentView(false)
                    }
                }
            })
    }
}
