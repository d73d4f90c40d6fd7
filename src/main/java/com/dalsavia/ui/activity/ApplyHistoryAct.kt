/*
 * Lists the user's withdrawal records with pull-to-refresh and paging. It uses the same request
 * and callback flow as the announcement list, but through BaseListView and the presenter's
 * loadPage. Unlike that list, it turns the refresh spinner on itself before the first load. The
 * inner adapter turns each record into display text: the destination and account, a timestamp with
 * or without the year, the amount, and a status label.
 */
package com.dalsavia.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalsavia.R
import com.dalsavia.base.BaseMvpActivity
import com.dalsavia.bean.ApplyHistoryBean
import kotlinx.android.synthetic.main.common_refresh_with_toolbar_layout.*
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import unnamed.ApplyHistoryPresenter
import unnamed.BaseListView
import unnamed.DividerDecoration
import java.util.Calendar
import java.util.Date

/**
 * 申请记录
 */
class ApplyHistoryAct : BaseMvpActivity<ApplyHistoryPresenter>(), BaseListView, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    override fun createPresenter() = ApplyHistoryPresenter()
    /**
     * Created in initView, which must run before initListener uses it.
     */
    private lateinit var mApplyAdapter: ApplyHistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_refresh_with_toolbar_layout)
        attachView(this)
        initView()
        initListener()
    }

    fun initView() {
        initToolbar(this)
        setTitleText("提现记录")
        var fd = DividerDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.custom_divider, SizeUtils.dp2px(10.0F))
        mRecyclerView.addItemDecoration(fd)
        mRecyclerView.setLayoutManager(LinearLayoutManager(this))
        mApplyAdapter = ApplyHistoryAdapter(R.layout.item_apply_history, arrayListOf<ApplyHistoryBean.Data>())
        mRecyclerView.setAdapter(mApplyAdapter)
        // Calling onRefresh directly does not make SwipeRefreshLayout show its indicator, so the
        // spinner is switched on here for the first load.
        showLoadingView(true)
        onRefresh() //初始加载下数据
    }

    fun initListener() {
        mRefreshLayout.setOnRefreshListener(this)
        mApplyAdapter.setOnLoadMoreListener(this, mRecyclerView)

    }

    inner class ApplyHistoryAdapter(layoutId: Int, list: MutableList<ApplyHistoryBean.Data>) : BaseQuickAdapter<ApplyHistoryBean.Data, BaseViewHolder>(layoutId, list) {
        @SuppressLint("SetTextI18n")
        override fun convert(helper: BaseViewHolder, item: ApplyHistoryBean.Data) {
            // With withdraw_name "Bank" and account "6222", the row title reads "零钱提现-到Bank
            // (6222)".
            helper.setText(R.id.mTvTitle, "零钱提现-到${item.withdraw_name} (${item.account})")
            // create_time is treated as seconds and multiplied by 1000 to get the milliseconds
            // TimeUtils expects. Records from the current calendar year leave the year out of the
            // label; older ones include it.
            helper.setText(R.id.mTvTime, if (isSameYear(item.create_time * 1000)) {
                TimeUtils.millis2String(item.create_time * 1000, "MM月dd日 HH:mm")
            } else {
                TimeUtils.millis2String(item.create_time * 1000, "yyyy年MM月dd日 HH:mm")
            })
            helper.setText(R.id.mTvMoney, item.credit2)
            helper.setText(R.id.mTvStatus, statusText(item.status))
        }

        /**
         * Both Calendar instances use the device's default time zone. Only the YEAR fields are
         * compared, so any two instants in the same year match regardless of month or day. A
         * record from December 31 viewed on January 1 of the next year gets the full date with the
         * year.
         */
        fun isSameYear(l: Long): Boolean {
            val date = Date(l)
            val curDt = Date()
            val tarCalendar = Calendar.getInstance()
            tarCalendar.time = date
            val compareCalendar = Calendar.getInstance()
            compareCalendar.time = curDt
            val tarYear = tarCalendar[Calendar.YEAR]
            val curYear = compareCalendar[Calendar.YEAR]
            return tarYear == curYear
        }

        /**
         * The codes map as follows: -1 gives "审核未通过", 0 gives "审核中" and 1 gives "已发放". Any other
         * code returns an empty string, which leaves the status field blank.
         */
        fun statusText(status: Int): String {
            if (status == -1) return "审核未通过"
            if (status == 0) return "审核中"
            if (status == 1) return "已发放"
            return ""
        }
    }

    override fun onRefresh() {
        // A pull-to-refresh and the initial load pass 0, and load-more passes 1. What each value
        // selects is up to the presenter.
        presenter.loadPage(0)
    }

    override fun onLoadMoreRequested() {
        presenter.loadPage(1)
    }

    override fun onLoadMoreComplete() {
        mApplyAdapter.loadMoreComplete()
    }

    override fun loadMoreFailed() {
        mApplyAdapter.loadMoreFail()
    }

    override fun showLoadingView(isShow: Boolean) {
        mRefreshLayout.isRefreshing = isShow
    }

    override fun showContentView(isShow: Boolean) {
        mRecyclerView.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun showErrorView(isShow: Boolean) {
        mErrorLayout.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun showEmptyView(isShow: Boolean) {
        mEmptyLayout.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun noMoreData() {
        mApplyAdapter.loadMoreEnd()
    }

    override fun setNewData(mList: List<*>) {
        // The incoming list is copied into a new mutable list before the adapter takes it. The
        // cast does not check the element types; a wrong element only fails later, when convert
        // reads it as a record.
        mApplyAdapter.setNewData(mList.toMutableList() as MutableList<ApplyHistoryBean.Data>)
    }

    override fun addData(mList: List<*>) {
        // Records are appended after the rows already shown. The load-more footer is updated
        // separately through onLoadMoreComplete, loadMoreFailed or noMoreData.
        mApplyAdapter.addData(mList.toMutableList() as MutableList<ApplyHistoryBean.Data>)
    }


    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, ApplyHistoryAct::class.java))
        }
    }

}
