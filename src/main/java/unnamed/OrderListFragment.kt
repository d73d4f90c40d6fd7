/*
 * Shows one type of order in a pull-to-refresh, load-more list and turns each row's buttons into
 * actions on that order's task. The type given to newInstance is kept in the fragment arguments
 * and sent to OrderPresenter on every load. The presenter answers through the OrderView callbacks,
 * which either replace or append rows in OrderAdapter and switch between the spinner, content,
 * error and empty views. initView must build the adapter before initListeners attaches to it, and
 * initListeners must run before onDestroyView, which disposes the subscription that initListeners
 * creates. Every reload goes through onRefresh, whether it comes from a swipe, a retry, an RxBus
 * RefreshEvent or a finished dialog action.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ruffian.library.widget.RTextView
import com.dalsavia.R
import com.dalsavia.bean.OrderBean
import com.dalsavia.ui.activity.SampleDetailAct
import com.dalsavia.ui.activity.TaskDetailAct
import com.dalsavia.view.CenterDrawableTextView
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_task_child.*
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 订单列表
 */
class OrderListFragment : BaseMvpFragment<OrderPresenter>(), OrderView,
    SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Created in initRecyclerView with an empty list. Its data list is what click positions index
     * into; addData appends to it and setNewData replaces it.
     */
    private lateinit var mOrderAdapter: OrderAdapter

    /**
     * Holds the RxBus subscription set in initListeners. Because it is lateinit, reading it in
     * onDestroyView before initListeners has run would throw.
     */
    private lateinit var mDisposable: Disposable

    companion object Factory {

        /**
         * Pass the order type here. onRefresh and onLoadMoreRequested read it back with
         * arguments!!, so a fragment created without these arguments fails with a null pointer on
         * its first load.
         */
        fun newInstance(type: Int): OrderListFragment {
            val orderListFragment = OrderListFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            orderListFragment.arguments = bundle
            return orderListFragment
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_task_child
    }

    override fun createPresenter(): OrderPresenter {
        return OrderPresenter()
    }

    /**
     * The order matters: initListeners reads mOrderAdapter, which exists only after
     * initRecyclerView has run.
     */
    override fun initView() {
        initRecyclerView()
        initListeners()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing stops RefreshEvent deliveries once the view is gone, so onRefresh can no
        // longer touch destroyed views. It also drops the lambda's reference to this fragment.
        if (!mDisposable.isDisposed) {
            mDisposable.dispose()
        }
    }

    override fun initListeners() {

        mRefreshLayout.setOnRefreshListener(this)

        mOrderAdapter.setOnLoadMoreListener(this, mRecyclerView)

        // Tapping anywhere on a row opens the task detail for that row's task_id, whatever its
        // status.
        mOrderAdapter.setOnItemClickListener { adapter, view, position ->
            val data = mOrderAdapter.data[position]
            TaskDetailAct.start(context, data.task_id)
        }
        // Child clicks arrive only for the two buttons registered with addOnClickListener in
        // convert. Since convert hides disabled buttons, commit can be tapped only for statuses 2,
        // 3, 5, 6 and 9, and give-up only for statuses 1 to 4.
        mOrderAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.mBtnCommit -> {
                    val data = mOrderAdapter.data[position]
                    val status = data.status
                    when (status) {
                        // Statuses 5 and 9 open the sample screen with the row's address, contact,
                        // mobile and send way. Given the visibility rule in convert, the else
                        // branch is reached for statuses 3 and 6.
                        5, 9 -> {
                            //返回样品
                            SampleDetailAct.startWithDetails(
                                context, data.address, data.task_id,
                                data.contact, data.mobile, data.sample_send_way
                            )
                        }
                        2 -> {
                            showReceiveDialog(data.task_id)
                        }
                        else -> {
                            TaskDetailAct.start(context, data.task_id)
                        }
                    }
                }
                //放弃接单
                R.id.mBtnGiveUp -> {
                    val data = mOrderAdapter.data[position]
                    showAbandonDialog(data.task_id)
                }
            }
        }

        // Every bus event reaches this lambda, but only a RefreshEvent reloads the list; all other
        // types are ignored.
        mDisposable = RxBus.getDefault().toObservable().subscribe { any ->
            if (any is RefreshEvent) {
                onRefresh()
            }
        }
    }

    override fun initRecyclerView() {
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter starts with an empty list, so rows appear only after the presenter calls
        // setNewData or addData.
        val mEmptyList = ArrayList<OrderBean.Data>()
        mOrderAdapter = OrderAdapter(R.layout.item_order_list, mEmptyList)
        mRecyclerView.adapter = mOrderAdapter
    }

    override fun showResult(status: Int, msg: String) {
        LoadingManager.getInstance().showResult(status, msg)
    }

    override fun showLoadingDialog(show: Boolean, msg: String) {
        if (show) {
            LoadingManager.getInstance().show(requireActivity(), msg)
        } else {
            LoadingManager.getInstance().dismiss()
        }
    }

    override fun loadMoreFailed() {
        mOrderAdapter.loadMoreFail()
    }

    /**
     * The cast is unchecked because of generic erasure. A list holding anything other than
     * OrderBean.Data passes here and only fails later, when convert reads an item.
     */
    override fun addData(mList: List<*>) {
        mOrderAdapter.addData(mList as MutableList<OrderBean.Data>)
    }

    /**
     * Replaces all rows, whereas addData appends the next page below the existing ones.
     */
    override fun setNewData(mList: List<*>) {
        mOrderAdapter.setNewData(mList as MutableList<OrderBean.Data>)
    }

    override fun onRefresh() {
        // Refresh and load-more send the same type and differ only in the second argument: 0 here
        // and 1 in onLoadMoreRequested.
        presenter.loadOrders(arguments!!.getInt("type"), 0)
    }

    override fun onLoadMoreRequested() {
        presenter.loadOrders(arguments!!.getInt("type"), 1)
    }

    // The first load, when this page is first shown.
    override fun refreshData() {
        onRefresh()
    }

    /**
     * After a successful action and on every retry path, the list is reloaded from scratch through
     * onRefresh rather than by patching the changed row.
     */
    override fun refundSuccess() {
        onRefresh()
    }

    override fun completeOrder() {
        onRefresh()
    }

    override fun onRetry() {
        onRefresh()
    }

    /**
     * Ends the current load-more while leaving paging active; noMoreData uses loadMoreEnd instead
     * to stop further load-more requests.
     */
    override fun onLoadMoreComplete() {
        mOrderAdapter.loadMoreComplete()
    }

    override fun noMoreData() {
        mOrderAdapter.loadMoreEnd()
    }

    override fun showLoadingView(show: Boolean) {
        mRefreshLayout.isRefreshing = show
    }

    override fun showContentView(show: Boolean) {
        mRecyclerView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showErrorView(show: Boolean) {
        mErrorLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showEmptyView(show: Boolean) {
        mEmptyLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onEmptyRetry() {
        onRefresh()
    }

    override fun onErrorRetry() {
        onRefresh()
    }

    //放弃接单
    private fun showAbandonDialog(taskId: Int) {
        val builder = ConfirmDialog.Builder(context)
            .setTitle("提示")
            .setMessage("确定要放弃接单吗？")
            .setListener(object : DataLoader {
                override fun loadData(type: Int) {
                    // Confirming the abandon dialog calls completeOrder for this task. The type
                    // argument is not used.
                    presenter.completeOrder(taskId)
                }

            })
        val dialog = builder.build()
        dialog.show()
    }

    private fun showReceiveDialog(taskId: Int) {
        // No title is set here, unlike in the abandon dialog. The listener ignores its argument
        // and calls refundOrder with the captured task id; refundSuccess, once called, reloads the
        // list.
        val builder = ConfirmDialog.Builder(context).setMessage("确定收到样品？")
            .setListener(object : DataLoader {
                override fun loadData(time: Int) {
                    presenter.refundOrder(taskId)
                }
            })
        builder.build().show()
    }

    /**
     * Binds each order row in three steps: fixed texts first, then status-specific labels and
     * button states, then visibility derived from those states. Because row views are recycled,
     * each status branch sets the status text, the commit text and both enabled flags.
     */
    inner class OrderAdapter(layoutId: Int, list: MutableList<OrderBean.Data>) :
        BaseQuickAdapter<OrderBean.Data, BaseViewHolder>(layoutId, list) {
        override fun convert(helper: BaseViewHolder, item: OrderBean.Data) {
            // Times arrive in seconds and are multiplied by 1000L to give the milliseconds that
            // millis2String expects; for example, a create_time of 90 becomes 90000 ms. The Long
            // literal makes the product a Long, so large second counts do not overflow an Int.
            helper.setText(R.id.mTvTitle, item.title)
                .setText(R.id.mTvPayMoney, item.unit_price)
                .setText(
                    R.id.mTvStartTime,
                    TimeUtils.millis2String(item.create_time * 1000L, "yyyy-MM-dd HH:mm")
                )//开始接单时间
                .setText(R.id.mBtnGiveUp, "放弃接单")
                .addOnClickListener(R.id.mBtnCommit)
                .addOnClickListener(R.id.mBtnGiveUp)
            // A non-empty final_completion_time takes precedence over end_time. It is a string, so
            // toInt parses it, and a non-numeric value throws NumberFormatException.
            if (!StringUtils.isEmpty(item.final_completion_time)) {
                helper.setText(
                    R.id.mTvEndTime,
                    TimeUtils.millis2String(
                        item.final_completion_time.toInt() * 1000L,
                        "yyyy-MM-dd HH:mm"
                    )
                )//截止时间
            } else {
                helper.setText(
                    R.id.mTvEndTime,
                    TimeUtils.millis2String(item.end_time * 1000L, "yyyy-MM-dd HH:mm")
                )//截止时间
            }


            // This when has no else branch. A status outside 1 to 10 keeps the texts and enabled
            // flags left by the recycled view's previous row, and the visibility lines below then
            // follow those old flags.
            when (item.status) {
                1 -> {
                    helper.convertView.findViewById<RTextView>(R.id.mTvStatus).text = "接单成功"
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnCommit).text =
                        "收到样品"
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnCommit).isEnabled =
                        false
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnGiveUp).isEnabled =
                        true
                }

                // Status 2 is the only state whose enabled commit button opens the receive dialog
                // in the click handler.
                2 -> {
                    //已发送样品
                    helper.convertView.findViewById<RTextView>(R.id.mTvStatus).text = "已发样品"
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnCommit).text =
                        "收到样品"
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnCommit).isEnabled =
                        true
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnGiveUp).isEnabled =
                        true
                }

                3 -> {
                    //已收样品
                    helper.convertView.findViewById<RTextView>(R.id.mTvStatus).text = "已收样品"
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnCommit).text =
                        "成果交付"
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnCommit).isEnabled =
                        true
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnGiveUp).isEnabled =
                        true
                }

                4 -> {
                    //任务已交付
                    helper.convertView.findViewById<RTextView>(R.id.mTvStatus).text = "任务已交付"
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnCommit).text =
                        "成果交付"
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnCommit).isEnabled =
                        false
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnGiveUp).isEnabled =
                        true
                }

                5 -> {
                    //审核通过
                    helper.convertView.findViewById<RTextView>(R.id.mTvStatus).text = "审核通过"
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnCommit).text =
                        "返回样品"
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnCommit).isEnabled =
                        true
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnGiveUp).isEnabled =
                        false
                }

                6 -> {
                    //审核拒绝
                    helper.convertView.findViewById<RTextView>(R.id.mTvStatus).text = "审核拒绝"
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnCommit).text =
                        "成果交付"
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnCommit).isEnabled =
                        true
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnGiveUp).isEnabled =
                        false
                }

                7 -> {
                    //已返样品
                    helper.convertView.findViewById<RTextView>(R.id.mTvStatus).text = "已返样品"
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnCommit).text =
                        "返回样品"
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnCommit).isEnabled =
                        false
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnGiveUp).isEnabled =
                        false
                }

                8 -> {
                    //任务完成
                    helper.convertView.findViewById<RTextView>(R.id.mTvStatus).text = "任务完成"
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnCommit).text =
                        "返回样品"
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnCommit).isEnabled =
                        false
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnGiveUp).isEnabled =
                        false
                }

                9 -> {
                    helper.convertView.findViewById<RTextView>(R.id.mTvStatus).text = "取消任务"
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnCommit).text =
                        "返回样品"
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnCommit).isEnabled =
                        true
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnGiveUp).isEnabled =
                        false
                }
                // Statuses 9 and 10 share a status label but behave differently. Status 9 keeps
                // commit enabled, so the button stays visible and opens the sample screen, while
                // status 10 disables both buttons.
                10 -> {
                    //取消任务
                    helper.convertView.findViewById<RTextView>(R.id.mTvStatus).text = "取消任务"
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnCommit).text =
                        "成果交付"
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnCommit).isEnabled =
                        false
                    helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnGiveUp).isEnabled =
                        false
                }
            }
            // The enabled flags set above drive visibility: the button bar shows if either button
            // is enabled, and each button shows only when it is enabled. For example, status 1
            // shows only give-up, status 5 shows only commit, and statuses 7, 8 and 10 hide the
            // whole bar.
            helper.setVisible(
                R.id.mBtnLayout, (helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnCommit).isEnabled)
                        || (helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnGiveUp).isEnabled)
            )
            helper.setVisible(
                R.id.mBtnGiveUp, helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnGiveUp).isEnabled
            )
            helper.setVisible(
                R.id.mBtnCommit, helper.convertView.findViewById<CenterDrawableTextView>(R.id.mBtnCommit).isEnabled
            )
        }

    }
}
