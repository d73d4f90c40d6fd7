/*
 * Loads task lists page by page from getTaskLists and switches the view between loading, content,
 * error and empty states. currentPage holds the next page to request, and hasLoaded records
 * whether any page has arrived since the last refresh. loadType 0 resets both and replaces the
 * data, while loadType 1 appends. A failure keeps content that is already shown and reports a
 * load-more failure; with nothing loaded yet, it shows the error view.
 */
package unnamed

import com.blankj.utilcode.util.GsonUtils
import com.dalsavia.bean.ShowBean
import java.util.LinkedHashMap

class ShowListPresenter : BasePresenter<EmptyBaseView>(), ShowListContract {
    private var hasLoaded = false

    /**
     * This is the next page to request; it advances only after a page is accepted.
     */
    private var currentPage = 1

    /**
     * Shared by network failures and rejected response codes.
     */
    private fun showFailureState() {
        if (!isViewAttached()) {
            return
        }

        view.showLoadingView(false)
        view.onLoadMoreComplete()
        if (hasLoaded) {
            view.showContentView(true)
            view.showErrorView(false)
            view.loadMoreFailed()
        } else {
            view.showContentView(false)
            view.showErrorView(true)
        }
    }

    override fun loadList(loadType: Int, keywords: String, categoryId: Int, time: Int, limitLevel: Int, unitPrice: String) {
        if (!isViewAttached()) {
            return
        }

        // 0: 刷新
        if (loadType == 0) {
            // A refresh restarts at page 1 and treats the list as not yet loaded.
            currentPage = 1
            hasLoaded = false
            view.showLoadingView(true)
        }

        val params = LinkedHashMap<String, Any>()
        params["category_id"] = categoryId
        params["current_page"] = currentPage
        params["kw"] = keywords
        params["time"] = time
        params["limit_level"] = limitLevel
        params["unit_price"] = unitPrice

        ApiManager.getInstance().getTaskLists(params).enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                showFailureState()
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) {
                    return
                }
                view.showLoadingView(false)
                view.onLoadMoreComplete()
                val baseInfo = parseResponse(response)
                if (!handleResponseCode(view.context, baseInfo.code, response)) {
                    showFailureState()
                    return
                }

                val list = GsonUtils.fromJson<ShowBean>(baseInfo.data as String, ShowBean::class.java)
                // A page is accepted while currentPage does not exceed last_page. For example,
                // with last_page 3, pages 1 to 3 load and the request for page 4 falls through to
                // the no-more-data branch.
                if (list.last_page >= currentPage) {
                    hasLoaded = true
                    currentPage++
                    if (loadType == 0) {
                        view.setNewData(list.data as MutableList<*>)
                    } else if (loadType == 1) {
                        // 1: 加载更多
                        view.addData(list.data as MutableList<*>)
                    }

                    view.showContentView(true)
                    view.showErrorView(false)
                    view.showEmptyView(false)
                } else {
                    // Past the last page: if earlier pages exist, they stay visible and the end is
                    // signalled; otherwise the list is shown as empty.
                    if (hasLoaded) {
                        view.showContentView(true)
                        view.showErrorView(false)
                        view.showEmptyView(false)
                        view.noMoreData()
                    } else {
                        view.showEmptyView(true)
                        view.showErrorView(false)
                        view.showContentView(false)
                    }
                }
            }
        })
    }
}
