/*
 * Shows a pull-to-refresh, paged list of site announcements. A tap on an item opens its detail
 * screen. Requests go out through onRefresh and onLoadMoreRequested. onRefresh runs once at the
 * end of initView and again on each swipe, and passes 0 to loadData. onLoadMoreRequested comes
 * from the adapter when the list nears its end and passes 1. The presenter answers through the
 * LoadMoreListView callbacks, which replace or append adapter data, update the load-more footer
 * and switch the refresh spinner and the content, error and empty views.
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
import com.dalsavia.bean.AnnounceBean
import kotlinx.android.synthetic.main.activity_announce_list.*
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import unnamed.AnnounceListPresenter
import unnamed.DividerDecoration
import unnamed.LoadMoreListView

/**
 * 网站公告
 */
class AnnounceListAct : BaseMvpActivity<AnnounceListPresenter>(), LoadMoreListView, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    override fun createPresenter() = AnnounceListPresenter()
    /**
     * Assigned only in initView. initListener reads it, so it must run after initView or Kotlin
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mAnnounceListAdapter: AnnounceListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_announce_list)
        attachView(this)
        initView()
        initListener()
    }

    fun initView() {
        initToolbar(this)
        setTitleText("网站公告")
        // The gap between rows is given as 10 dp and turned into pixels for the decoration.
        var fd = DividerDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.custom_divider, SizeUtils.dp2px(10.0F))
        mRecyclerView.addItemDecoration(fd)
        mRecyclerView.setLayoutManager(LinearLayoutManager(this))
        mAnnounceListAdapter = AnnounceListAdapter(R.layout.item_announce_list, arrayListOf<AnnounceBean.Data>())
        mRecyclerView.setAdapter(mAnnounceListAdapter)
        // The first page is requested along the same path as a pull-to-refresh. This happens
        // before initListener has registered the swipe listener.
        onRefresh() //初始加载下数据
    }

    fun initListener() {
        mRefreshLayout.setOnRefreshListener(this)
        // Binding the listener to mRecyclerView lets the adapter call onLoadMoreRequested by
        // itself when the user scrolls to the last row.
        mAnnounceListAdapter.setOnLoadMoreListener(this, mRecyclerView)
        mAnnounceListAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // The id comes from whatever list the adapter holds at tap time. This is the list
                // most recently set by setNewData or extended by addData.
                AnnounceDetailAct.start(this@AnnounceListAct, mAnnounceListAdapter.data[position].id)
            }
        })
    }

    override fun onRefresh() {
        presenter.loadData(0)
    }

    override fun onLoadMoreRequested() {
        presenter.loadData(1)
    }

    override fun onLoadMoreComplete() {
        mAnnounceListAdapter.loadMoreComplete()
    }

    override fun loadMoreFailed() {
        mAnnounceListAdapter.loadMoreFail()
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
        mAnnounceListAdapter.loadMoreEnd()
    }

    override fun setNewData(mList: List<*>) {
        // toMutableList copies the presenter's list into a new one, so the adapter keeps its own
        // list. Later changes made through addData do not touch the presenter's list.
        mAnnounceListAdapter.setNewData(mList.toMutableList() as MutableList<AnnounceBean.Data>)
    }

    override fun addData(mList: List<*>) {
        mAnnounceListAdapter.addData(mList.toMutableList() as MutableList<AnnounceBean.Data>)
    }




    /**
     * Each row binds only the announcement title, into mTvTitle of item_announce_list.
     */
    inner class AnnounceListAdapter(layoutId: Int, list: MutableList<AnnounceBean.Data>) : BaseQuickAdapter<AnnounceBean.Data, BaseViewHolder>(layoutId, list) {
        override fun convert(helper: BaseViewHolder?, item: AnnounceBean.Data?) {
            helper!!.setText(R.id.mTvTitle, item!!.title)
        }
    }

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, AnnounceListAct::class.java))
        }
    }

}
