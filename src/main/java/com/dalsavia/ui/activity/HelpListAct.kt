/*
 * Shows a scrollable list of help entries, each showing only its title, with pull-to-refresh and
 * paged load-more. onCreate attaches the view and builds the list, and initView ends by requesting
 * the first load. The presenter answers through the LoadMoreListView callbacks, which replace or
 * append the adapter's data, end or fail the load-more footer, and toggle the content, empty,
 * error and loading views. Tapping a row opens the detail screen for that entry's id.
 */
package com.dalsavia.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalsavia.R
import com.dalsavia.base.BaseMvpActivity
import com.dalsavia.bean.HelpListBean
import kotlinx.android.synthetic.main.activity_announce_list.*
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import unnamed.DividerDecoration
import unnamed.HelpListPresenter
import unnamed.LoadMoreListView

class HelpListAct : BaseMvpActivity<HelpListPresenter>(), LoadMoreListView, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Binds only the title into mTvTitle; the non-null assertions throw if a null holder or item
     * is passed in.
     */
    inner class HelpListAdapter(layoutResId: Int, list: List<HelpListBean.Data>) : BaseQuickAdapter<HelpListBean.Data, BaseViewHolder>(layoutResId, list) {
        override fun convert(holder: BaseViewHolder?, item: HelpListBean.Data?) {
            holder!!.setText(R.id.mTvTitle, item!!.title)
        }
    }

    override fun createPresenter(): HelpListPresenter = HelpListPresenter()
    private lateinit var mHelpListAdapter: HelpListAdapter

    companion object {
        fun launch(context: Context){
            context.startActivity(Intent(context, HelpListAct::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_announce_list)
        // The view is attached before initView because initView ends by calling onRefresh, which
        // asks the presenter for data.
        attachView(this)
        initView()
        // initListener must follow initView because it uses mHelpListAdapter, a lateinit set in
        // initView; in the other order it would throw UninitializedPropertyAccessException.
        initListener()
    }

    fun initListener() {
        mRefreshLayout.setOnRefreshListener(this)
        mHelpListAdapter.setOnLoadMoreListener(this, mRecyclerView)
        // The id is read from the adapter's current data at the tapped position, so it reflects
        // whatever setNewData or addData last stored.
        mHelpListAdapter.setOnItemClickListener { _, _, position ->
            HelpDetailAct.start(this, mHelpListAdapter.data[position].id)
        }
    }

    fun initView() {
        initToolbar(this)
        setTitleText("帮助中心")

        //分割线
        val fd = DividerDecoration(this, RecyclerView.VERTICAL, R.drawable.custom_divider, SizeUtils.dp2px(10f))
        mRecyclerView.addItemDecoration(fd)

        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mHelpListAdapter = HelpListAdapter(R.layout.item_announce_list, arrayListOf())
        mRecyclerView.adapter = mHelpListAdapter

        // Turns the spinner on by hand, because calling onRefresh directly does not start the
        // swipe layout's animation.
        showLoadingView(true)
        onRefresh()
    }

    override fun onRefresh() {
        // Passes 0 here and 1 in onLoadMoreRequested; this argument is the only thing this class
        // uses to tell a full reload from a next-page request.
        presenter.loadData(0)
    }

    override fun noMoreData() {
        mHelpListAdapter.loadMoreEnd()
    }

    override fun loadMoreFailed() {
        mHelpListAdapter.loadMoreFail()
    }

    override fun onLoadMoreComplete() {
        mHelpListAdapter.loadMoreComplete()
    }

    override fun setNewData(mList: List<*>) {
        // The list is cast unchecked to the adapter's element type, so the presenter must deliver
        // HelpListBean.Data items.
        mHelpListAdapter.setNewData(mList as MutableList<HelpListBean.Data>)
    }

    override fun onLoadMoreRequested() {
        presenter.loadData(1)
    }

    override fun addData(mList: List<*>) {
        mHelpListAdapter.addData(mList as MutableList<HelpListBean.Data>)
    }

    override fun showContentView(show: Boolean) {
        mRecyclerView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showEmptyView(show: Boolean) {
        mEmptyLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showErrorView(show: Boolean) {
        mErrorLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showLoadingView(show: Boolean) {
        // The loading state has no separate view; it is shown only as the swipe layout's refresh
        // spinner.
        mRefreshLayout.isRefreshing = show
    }
}
