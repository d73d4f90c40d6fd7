/*
 * Lists charge records in a pull-to-refresh RecyclerView with load-more paging, as the view of a
 * ChargeHistoryPresenter. Opening the screen or pulling down calls loadPage(0), and reaching the
 * end of the list calls loadPage(1). The BaseListView overrides let the presenter switch between
 * loading, error, empty and content views, replace or append rows, and settle the load-more
 * footer. initView must run before initListener because it assigns the lateinit adapter that the
 * load-more listener attaches to.
 */
package com.dalsavia.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalsavia.R
import com.dalsavia.base.BaseMvpActivity
import com.dalsavia.bean.ChargeHistoryBean
import kotlinx.android.synthetic.main.common_refresh_with_toolbar_layout.*
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import unnamed.BaseListView
import unnamed.ChargeHistoryPresenter
import unnamed.DividerDecoration
import java.util.Calendar
import java.util.Date

class ChargeHistoryAct : BaseMvpActivity<ChargeHistoryPresenter>(), BaseListView  // 界面 + 属性
        , SwipeRefreshLayout.OnRefreshListener        // 下拉刷新
        , BaseQuickAdapter.RequestLoadMoreListener    // 上拉，加载更多
{

    override fun createPresenter(): ChargeHistoryPresenter {
        return ChargeHistoryPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_refresh_with_toolbar_layout)
        initToolbar(this)
        initView()
        initListener()
    }

    private lateinit var mChargeAdapter: ChargeAdapter

    /**
     * 初始化监听器
     */
    fun initListener() {
        mRefreshLayout.setOnRefreshListener(this)
        mChargeAdapter.setOnLoadMoreListener(this, mRecyclerView)
    }

    /**
     * 初始化视图
     */
    fun initView() {
        setTitleText("充值记录")
        val decoration = DividerDecoration(this@ChargeHistoryAct, LinearLayoutManager.VERTICAL, R.drawable.custom_divider, SizeUtils.dp2px(10f))
        mRecyclerView.addItemDecoration(decoration)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        // Starts with an empty list; rows only arrive through setNewData and addData.
        mChargeAdapter = ChargeAdapter(R.layout.item_apply_history, ArrayList())
        mRecyclerView.adapter = mChargeAdapter
        // Requests the first page directly, so data loads as soon as the screen opens without a
        // pull gesture.
        onRefresh()
    }

    override fun onRefresh() {
        mPresenter.loadPage(0)
    }

    override fun onLoadMoreRequested() {
        mPresenter.loadPage(1)
    }

    override fun showLoadingView(loading: Boolean) {
        mRefreshLayout.isRefreshing = loading
    }

    override fun showErrorView(visible: Boolean) {
        mErrorLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showEmptyView(visible: Boolean) {
        mEmptyLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showContentView(visible: Boolean) {
        mRecyclerView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    // Casts the untyped list to the adapter's element type. setNewData replaces all rows, while
    // addData below appends a page.
    override fun setNewData(mList: List<*>) {
        mChargeAdapter.setNewData(mList as MutableList<ChargeHistoryBean.Data>)
    }

    override fun addData(mList: List<*>) {
        mChargeAdapter.addData(mList as MutableList<ChargeHistoryBean.Data>)
    }

    // These three settle the load-more footer. Complete allows another request, fail shows a retry
    // state, and end marks that no pages remain.
    override fun onLoadMoreComplete() {
        mChargeAdapter.loadMoreComplete()
    }

    override fun loadMoreFailed() {
        mChargeAdapter.loadMoreFail()
    }

    override fun noMoreData() {
        mChargeAdapter.loadMoreEnd()
    }


    companion object {
        fun start(context: Context) {
            val intent = Intent(context, ChargeHistoryAct::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * 充值记录 列表适配器
     */
    inner class ChargeAdapter(layoutResId: Int, list: List<ChargeHistoryBean.Data>) : BaseQuickAdapter<ChargeHistoryBean.Data, BaseViewHolder>(layoutResId, list) {

        /**
         * Each row shows pay_name and account joined by a dash, the formatted time, credit2 and a
         * status label.
         */
        override fun convert(helper: BaseViewHolder, item: ChargeHistoryBean.Data) {
            helper.setText(R.id.mTvTitle, item.pay_name + "-" + item.account)
            // create_time is in seconds, and multiplying by 1000L gives milliseconds, so 5 becomes
            // 5000. The Long literal keeps the product from overflowing if the field is an Int.
            // The year is left out only for records in the current year.
            helper.setText(R.id.mTvTime, if (isSameYearAsNow(item.create_time * 1000L)) {
                TimeUtils.millis2String(item.create_time * 1000L, "MM月dd日 HH:mm")
            } else {
                TimeUtils.millis2String(item.create_time * 1000L, "yyyy年MM月dd日 HH:mm")
            })

            helper.setText(R.id.mTvMoney, item.credit2)
            helper.setText(R.id.mTvStatus, statusText(item.status))
        }

        // 是否同一年
        fun isSameYearAsNow(timeMills: Long): Boolean {
            val tarDate = Date(timeMills)
            val curDate = Date()
            val tarCalendar = Calendar.getInstance()
            tarCalendar.time = tarDate
            val tarYear = tarCalendar.get(Calendar.YEAR)
            val compareCalendar = Calendar.getInstance()
            compareCalendar.time = curDate
            val curYear = compareCalendar.get(Calendar.YEAR)

            return tarYear == curYear
        }

        /**
         * Maps -1, 0 and 1 to their labels. Any other status, for example 2, gives an empty label.
         */
        fun statusText(status: Int): String {
            return when (status) {
                -1 -> "审核未通过"
                0 -> "待审核"
                1 -> "已发放"
                else -> ""
            }
        }
    }
}
