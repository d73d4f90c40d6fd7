/*
 * Lets the user pick a logistics company from a list and publishes the choice on RxBus. start
 * passes the currently chosen company id as the "id" extra. initView sets up an empty list and
 * asks the presenter to load, and the presenter fills it through setAdapter while switching the
 * content, empty, error and refresh views. The row whose id matches the extra carries a check
 * icon; tapping any row posts its id and name as a NamedCode and closes the screen.
 */
package com.dalsavia.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalsavia.R
import com.dalsavia.base.BaseMvpActivity
import com.dalsavia.bean.LogisticsBean

import kotlinx.android.synthetic.main.activity_logistics.*
import kotlinx.android.synthetic.main.item_logistics_list.view.*

import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import unnamed.DividerDecoration
import unnamed.RxBus
import unnamed.LogisticsPresenter
import unnamed.LogisticsView
import unnamed.NamedCode

/**
 * 物流页面
 */
class LogisticsAct : BaseMvpActivity<LogisticsPresenter>(), LogisticsView {

    /**
     * Assigned in initView before loadLogistics is requested, so setAdapter finds it ready once
     * data arrives.
     */
    lateinit var mLogisticsAdapter: LogisticsAdapter

    override fun createPresenter(): LogisticsPresenter = LogisticsPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logistics)
        attachView(this)

        initView()
    }

    override fun setAdapter(response: List<LogisticsBean>) {
        mLogisticsAdapter.setNewData(response)
    }

    override fun showContentView(visible: Boolean) {
        mRecyclerView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showEmptyView(visible: Boolean) {
        mEmptyLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showErrorView(visible: Boolean) {
        mErrorLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The pull-to-refresh spinner serves as the loading indicator.
     */
    override fun showLoading(show: Boolean) {
        mRefreshLayout.isRefreshing = show
    }

    fun initListener() {

    }

    fun initView() {
        initToolbar(this)
        setTitleText("物流公司")
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.addItemDecoration(
            DividerDecoration(
                this,
                LinearLayoutManager.VERTICAL, R.drawable.custom_divider,
                SizeUtils.dp2px(10f)
            )
        )
        // The adapter starts with an empty list; loaded data later replaces it through setNewData.
        val data: MutableList<LogisticsBean> = ArrayList()
        mLogisticsAdapter = LogisticsAdapter(R.layout.item_logistics_list, data)
        mRecyclerView.adapter = mLogisticsAdapter

        mPresenter.loadLogistics()
    }

    inner class LogisticsAdapter(layoutResId: Int, data: MutableList<LogisticsBean>) :
        BaseQuickAdapter<LogisticsBean, BaseViewHolder>(layoutResId, data) {

        /**
         * Marks the row whose id equals the "id" extra. With extra 3, only the company with id 3
         * is checked and gets the icon. Every other row is explicitly unchecked and cleared,
         * because a reused row view would otherwise keep a previous row's check state. hasExtra
         * prevents the default 0 from being compared when no id was passed.
         */
        override fun convert(helper: BaseViewHolder?, item: LogisticsBean?) {
            helper!!.setText(R.id.mTvName, item!!.name)
            if (this@LogisticsAct.intent.hasExtra("id")
                && this@LogisticsAct.intent.getIntExtra("id", 0) == item.id
            ) {
                helper.setChecked(R.id.mTvName, true)
                helper.convertView.mTvName.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.mipmap.icon_checked,
                    0
                )
            } else {
                helper.setChecked(R.id.mTvName, false)
                helper.convertView.mTvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
            // The selection goes to RxBus subscribers rather than back as an activity result, and
            // the screen closes right after posting.
            helper.convertView.mTvName.setOnClickListener {
                RxBus.getDefault().post(NamedCode(item.id, item.name))
                this@LogisticsAct.finish()
            }
        }

    }

    companion object {
        /**
         * id is the currently selected company; the list shows it as checked.
         */
        fun start(context: Context, id: Int) {
            val intent = Intent(context, LogisticsAct::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }
}
