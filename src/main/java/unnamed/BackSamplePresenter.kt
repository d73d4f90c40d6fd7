/*
 * Loads a paged sample list into a SimpleListView and moves the view between the loading, content,
 * empty, error and no-more-data states. A call with type 0 restarts from page 1, and a call with
 * type 1 fetches whatever page the counter holds. The page counter and hasData persist between
 * calls and change only when a page is accepted. Network failures and rejected response codes both
 * end in showLoadState, which picks its error display from hasData.
 */
package unnamed

import com.blankj.utilcode.util.GsonUtils
import com.dalsavia.bean.BackSampleBean

class BackSamplePresenter : BasePresenter<SimpleListView>(), BackSampleContract {

    /**
     * True once any page has loaded, meaning the list already holds data.
     */
    private var hasData: Boolean = false
    /**
     * page : 当前页数
     */
    private var page = 1

    override fun loadData(type: Int, pageSize: Int) {
        if (!isViewAttached()) return

        // Type 0 clears the paging state before the request, so the request below always asks for
        // page 1.
        if (type == 0) {
            //下拉刷新，重置状态
            page = 1
            hasData = false
            //显示加载中
            view.showLoadingView(true)
        }


        // The page number is read now, at enqueue time; it is only advanced later, inside the
        // response handler.
        ApiManager.getInstance().getMySampleLists(page, pageSize)
            .enqueue(object : ApiCallback<String> {
                override fun onFailure(call: ApiCall<String>, t: Throwable) {
                    showLoadState()
                }


                override fun onResponse(
                    call: ApiCall<String>,
                    response: ApiResponse<String>
                ) {
                    if (!isViewAttached()) return
                    //隐藏加载中或者刷新的控件
                    view.showLoadingView(false)
                    view.onLoadMoreComplete()

                    val result = parseResponse(response)
                    // A rejected code goes to the same error display as a network failure.
                    if (handleResponseCode(view.context, result.code, response)) {
                        val bean =
                            GsonUtils.fromJson(result.data as String, BackSampleBean::class.java)
                        // A page is accepted while page is at most last_page; for example, with
                        // last_page 3 and page 3 the rows are shown and page becomes 4, and the
                        // next load of page 4 falls to the else branch with its rows ignored.
                        if (bean.last_page >= page) {
                            hasData = true
                            page++
                            when (type) {
                                0 //下拉刷新
                                -> {
                                    view.setNewData(bean.data as MutableList<*>)
                                }
                                1 //上拉加载更多
                                -> {
                                    view.addData(bean.data as MutableList<*>)
                                }
                            }
                            view.showContentView(true)
                            view.showErrorView(false)
                            view.showEmptyView(false)
                        } else {
                            // When the list is empty and past the last page, the result counts as
                            // an empty result rather than an error.
                            if (hasData) {
                                //界面有数据，但没有更多数据了
                                view.showContentView(true)
                                view.showErrorView(false)
                                view.showEmptyView(false)


                                view.noMoreData()
                            } else {
                                //界面没有数据
                                view.showEmptyView(true)
                                view.showErrorView(false)
                                view.showContentView(false)


                            }
                        }
                    } else {
                        showLoadState()
                    }
                }
            })
    }

    /**
     * 根据界面是否有数据，显示错误的空界面
     */
    fun showLoadState() {
        // It is also called from onFailure without a prior attach check, so this guard covers that
        // path.
        if (!isViewAttached()) return
        //显示错误界面,要先取消加载状态
        view.showLoadingView(false)
        view.onLoadMoreComplete()
        //重新判断一下，是否已有数据，有数据就用FooterView做加载更多的错误提示
        if (hasData) {
            view.showContentView(true)
            view.showErrorView(false)
            view.loadMoreFailed()
        } else {
            view.showContentView(false)
            view.showErrorView(true)
        }
    }
}
