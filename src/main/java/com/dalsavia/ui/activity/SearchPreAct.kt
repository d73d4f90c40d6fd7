/*
 * Shows the search entry screen, with a hot-keyword tag cloud and a search box. initView asks the
 * presenter for the hot list, and the presenter answers through setHotList, which builds the tag
 * adapter and its click handler. Tapping a tag or the search button opens SearchResultAct with the
 * keyword and 0. SearchLengthWatcher watches the box's length.
 */
package com.dalsavia.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.dalsavia.R
import com.dalsavia.base.BaseMvpActivity
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.activity_search_pre.*
import unnamed.HotListPresenter
import unnamed.HotSearchView
import unnamed.LoadingManager
import com.blankj.utilcode.util.ToastUtils
import unnamed.ViewUtils

/**
 * 类名称：SearchPreAct <br>
 * 类描述：搜索预操作
 */
class SearchPreAct : BaseMvpActivity<HotListPresenter>(), HotSearchView {

    /**
     * Each tag position inflates a new item view and sets its text to that keyword.
     */
    private fun fillTags(tags: List<String>) {
        mFlowLayout.adapter = object : TagAdapter<String>(tags) {
            override fun getView(parent: FlowLayout, position: Int, s: String): View {
                val view = View.inflate(this@SearchPreAct, R.layout.item_hot_search, null)
                view.findViewById<TextView>(R.id.tv).text = s
                return view
            }
        }
    }

    private fun initListener() {
        iv_back.setOnClickListener {
            finish()
        }
        mEdtSearch.addTextChangedListener(SearchLengthWatcher())
        mTvToSearch.setOnClickListener {
            val input = mEdtSearch.text.toString()
            // Whitespace-only input counts as empty: the keyboard is hidden and a centred prompt
            // is shown. Otherwise the trimmed text is searched.
            if (TextUtils.isEmpty(input.trim())) {
                ViewUtils.hideKeyboard(mEdtSearch)
                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
                ToastUtils.showShort("请输入搜索内容")
            } else {
                SearchResultAct.startByKeywords(this, input.trim(), 0)
            }
        }
    }

    private fun initView() {
        applyToolbarOffset(mSearchToolBar)
        mPresenter.loadHotList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_pre)
        initView()
        initListener()
    }

    override fun setHotList(list: List<String>) {
        fillTags(list)
        // The listener captures the same list the adapter was built from, so position indexes the
        // tapped keyword. Returning true marks the tap as handled.
        mFlowLayout.setOnTagClickListener { _, position, _ ->
            SearchResultAct.startByKeywords(this, list[position], 0)
            true
        }
    }

    override fun showLoading(show: Boolean) {
        if (show) {
            // No message is passed, so the loading dialog shows an empty string.
            LoadingManager.getInstance().show(supportFragmentManager, "")
        } else {
            LoadingManager.getInstance().dismiss()
        }
    }

    override fun showToast(msg: String) {
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
        ToastUtils.showShort(msg)
    }

    override fun createPresenter() = HotListPresenter()

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SearchPreAct::class.java))
        }
    }
}
