/*
 * Loads the paged notice list and switches the attached LoadMoreListView between its loading,
 * content, empty and error states. loadData(0) is a refresh and resets the paging state, while
 * loadData(1) appends the next page. Both share currentPage and hasData, and each callback
 * re-checks that the view is still attached before touching it.
 */
package unnamed

import com.blankj.utilcode.util.GsonUtils
import com.dalsavia.bean.AnnounceBean

class AnnounceListPresenter : BasePresenter<LoadMoreListView>(), AnnounceListContract {

    /**
     * The next page to request. A refresh sets it back to 1, and it only advances after a page is
     * accepted, so a failed request asks for the same page again.
     */
    private var currentPage = 1

    /**
     * Set once any page has been shown since the last refresh. It decides between a load-more
     * footer message and a full-screen error or empty state.
     */
    private var hasData: Boolean = false

    /**
     * When items are already on screen, a failure keeps the list and marks only the footer as
     * failed; otherwise the error view replaces the content.
     */
    private fun showErrorState() {
        if (!isViewAttached()) return
        view!!.showLoadingView(false)
        view!!.onLoadMoreComplete()
        if (hasData) {
            view!!.showContentView(true)
            view!!.showErrorView(false)
            view!!.loadMoreFailed()
        } else {
            view!!.showContentView(false)
            view!!.showErrorView(true)
        }
    }

    override fun loadData(page: Int) {
        if (!isViewAttached()) return
        // Page 0 is a refresh, so the paging state is reset before the request; any other value
        // continues from currentPage.
        if (page == 0) {
            currentPage = 1
            hasData = false
            view!!.showLoadingView(true)
        }

        ApiManager.getInstance().getNoticeLists(currentPage)
            .enqueue(object : ApiCallback<String> {

                override fun onFailure(call: ApiCall<String>, t: Throwable) {
                    showErrorState()
                }

                override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                    if (!isViewAttached()) return
                    view!!.showLoadingView(false)
                    view!!.onLoadMoreComplete()
                    val info = parseResponse(response)
                    if (handleResponseCode(view!!.context, info.code, response)) {
                        val announceBean = GsonUtils.fromJson(
                            info.data as String,
                            AnnounceBean::class.java
                        )
                        // With last_page 2, the first load takes page 1 and currentPage becomes 2.
                        // Load-more then takes page 2 and it becomes 3. The next load-more finds 2
                        // < 3, so hasData routes to noMoreData.
                        if (announceBean.last_page >= currentPage) {
                            hasData = true
                            currentPage++
                            when (page) {
                                0 -> view!!.setNewData(announceBean.data as MutableList<*>)

                                1 -> view!!.addData(announceBean.data as MutableList<*>)
                            }
                            view!!.showContentView(true)
                            view!!.showErrorView(false)
                            view!!.showEmptyView(false)
                        } else if (hasData) {
                            view!!.showContentView(true)
                            view!!.showErrorView(false)
                            view!!.showEmptyView(false)
                            view!!.noMoreData()
                        } else {
                            view!!.showEmptyView(true)
                            view!!.showErrorView(false)
                            view!!.showContentView(false)
                        }
                    } else {
                        showErrorState()
                    }
                }
            })
    }
}
