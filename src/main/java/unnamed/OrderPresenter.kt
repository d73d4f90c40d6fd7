/*
 * Sends order status changes and pages through the order list for an attached view. refundOrder
 * and completeOrder send the same completeTask request and differ only in the status value and the
 * view callback fired on success. Both report outcomes through showResult, with 0 for success and
 * 1 for failure, and they run the success callback after a delay scheduled on DelayTaskManager.
 * loadOrders and updateState share pageNum and hasData, so a mode 0 load must come before
 * load-more calls for paging to start from page one.
 */
package unnamed

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.dalsavia.R
import com.dalsavia.bean.OrderBean
import java.util.LinkedHashMap

/**
 * Presenter for the order list and order status changes; pageNum and hasData carry paging state
 * between loadOrders calls, so one instance serves one list.
 */
class OrderPresenter : BasePresenter<OrderView>(), OrderContract {
    /**
     * Page number sent by the next loadOrders call. Mode 0 resets it to 1, and it goes up by one
     * after each page that lies within last_page.
     */
    var pageNum: Int = 1
    /**
     * True once any page has loaded since the last reset. It decides whether a failure or an
     * out-of-range page keeps the list on screen or shows the error or empty view.
     */
    var hasData = false

    override fun refundOrder(id: Int) {
        if (!isViewAttached()) {
            return
        }
        view.showLoadingDialog(true, "")
        val map = LinkedHashMap<String, Any>()
        map["id"] = id
        // The status value is the only field that differs between the refund, complete and accept
        // requests sent through completeTask.
        map["status"] = 3
        ApiManager.getInstance().completeTask(map).enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) {
                    return
                }
                val msg = Utils.getApp().getString(R.string.network_error)
                view.showResult(1, msg)
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (response.isSuccessful) {
                    val info = parseResponse(response)
                    if (handleResponseCode(view.context, info.code, response)) {
                        view.showResult(0, info.msg!!)
                        // The view callback runs after a delay of 1 on the shared
                        // DelayTaskManager, which leaves the result message on screen first. It
                        // checks attachment again because the view may detach during the wait, and
                        // it calls cancel on the manager either way.
                        DelayTaskManager.getInstance().schedule(
                            1,
                            object : DelayTaskManager.DelayTaskCallback {
                                override fun execute() {
                                    if (isViewAttached()) view.refundSuccess()
                                    DelayTaskManager.getInstance().cancel()
                                }
                            })
                    } else {
                        if (StringUtils.isEmpty(info.msg)) {
                            val msg = Utils.getApp().getString(R.string.network_error)
                            view.showResult(1, msg)
                        } else {
                            view.showResult(1, info.msg!!)
                        }
                    }
                } else {
                    if (!isViewAttached()) {
                        return
                    }
                    val msg = Utils.getApp().getString(R.string.network_error)
                    view.showResult(1, msg)
                }
            }
        })
    }

    override fun completeOrder(id: Int) {
        if (!isViewAttached()) {
            return
        }
        view.showLoadingDialog(true, "")
        val map = LinkedHashMap<String, Any>()
        map["id"] = id
        map["status"] = 10
        ApiManager.getInstance().completeTask(map).enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) {
                    return
                }
                val msg = Utils.getApp().getString(R.string.network_error)
                view.showResult(1, msg)
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (response.isSuccessful) {
                    val info = parseResponse(response)
                    if (handleResponseCode(view.context, info.code, response)) {
                        view.showResult(0, info.msg!!)
                        // This is the same delayed hand-off as in refundOrder, but it ends in
                        // completeOrder on the view instead of refundSuccess.
                        DelayTaskManager.getInstance().schedule(
                            1,
                            object : DelayTaskManager.DelayTaskCallback {
                                override fun execute() {
                                    if (isViewAttached()) view.completeOrder()
                                    DelayTaskManager.getInstance().cancel()
                                }
                            })
                    } else {
                        if (StringUtils.isEmpty(info.msg)) {
                            val msg = Utils.getApp().getString(R.string.network_error)
                            view.showResult(1, msg)
                        } else {
                            view.showResult(1, info.msg!!)
                        }
                    }
                } else {
                    if (!isViewAttached()) {
                        return
                    }
                    val msg = Utils.getApp().getString(R.string.network_error)
                    view.showResult(1, msg)
                }
            }
        })
    }


    override fun loadOrders(status: Int, mode: Int) {
        if (!isViewAttached()) {
            return
        }
        // Mode 0 is a fresh load: paging restarts at page one and the full-screen loading view is
        // shown. Mode 1 keeps pageNum so that the next page is fetched.
        if (mode == 0) {
            pageNum = 1
            hasData = false
            view.showLoadingView(true)
        }
        ApiManager.getInstance().getTaskJoinLists(status.toString(), pageNum).enqueue(
            object : ApiCallback<String> {
                override fun onFailure(call: ApiCall<String>, t: Throwable) {
                    // A network failure leaves pageNum unchanged, so a retry asks for the same
                    // page again.
                    updateState()
                }

                override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                    if (!isViewAttached()) {
                        return
                    }
                    view.showLoadingView(false)
                    view.onLoadMoreComplete()
                    val info = parseResponse(response)
                    // When handleResponseCode rejects the code, nothing changes here beyond the
                    // two indicators already cleared.
                    if (handleResponseCode(view.context, info.code, response)) {
                        val orderBean = GsonUtils.fromJson(info.data as String, OrderBean::class.java)
                        // A page counts as present while pageNum does not exceed last_page.
                        // Example with last_page 3: the requests for pages 1, 2 and 3 each add
                        // data and move pageNum to 2, 3 and 4. The next load-more asks for page 4
                        // and fails this test, and because hasData is true the view gets
                        // noMoreData.
                        if (orderBean.last_page >= pageNum) {
                            hasData = true
                            pageNum = pageNum + 1
                            when (mode) {
                                // Mode 0 replaces the list contents and mode 1 appends. Any other
                                // mode value still advances pageNum but changes no list data.
                                0 -> view.setNewData(orderBean.data as MutableList<*>)
                                1 -> view.addData(orderBean.data as MutableList<*>)
                            }
                            view.showContentView(true)
                            view.showErrorView(false)
                            view.showEmptyView(false)
                        } else {
                            if (hasData) {
                                //之前加载过更多，并且当前已经加载完最后一页
                                view.showContentView(true)
                                view.showErrorView(false)
                                view.showEmptyView(false)
                                view.noMoreData()
                            } else {
                                //加载的第一页就没有数据
                                view.showEmptyView(true)
                                view.showErrorView(false)
                                view.showContentView(false)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Handles a failed list request. If earlier pages are shown, the list stays and only the
     * load-more footer reports the failure; otherwise the content is replaced by the error view.
     */
    private fun updateState() {
        if (!isViewAttached()) {
            return
        }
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
}
