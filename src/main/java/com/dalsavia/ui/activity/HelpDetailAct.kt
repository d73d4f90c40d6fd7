/*
 * Shows one help article. start passes the article id as the "id" extra, initView asks
 * HelpDetailPresenter to load it, and the presenter answers through setData, showLoading and
 * showToast of AnnounceDetailView. The screen uses the announcement detail layout and renders the
 * article body as HTML.
 */
package com.dalsavia.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import com.blankj.utilcode.util.ToastUtils
import com.dalsavia.R
import com.dalsavia.base.BaseMvpActivity
import com.dalsavia.bean.AnnounceDetailBean
import kotlinx.android.synthetic.main.activity_announce_detail.*
import unnamed.HelpDetailPresenter
import unnamed.AnnounceDetailView
import unnamed.LoadingManager

/**
 *  @desc 帮助详情
 */
class HelpDetailAct: BaseMvpActivity<HelpDetailPresenter>(), AnnounceDetailView {

    companion object {
        fun start(context: Context, id: Int) {
            val intent = Intent(context, HelpDetailAct::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    fun initListener() {

    }

    fun initView() {
        initToolbar(this)
        setTitleText("帮助详情")

        // A missing extra falls back to id 0, which is still sent to the presenter.
        mPresenter.loadDetail(intent.getIntExtra("id", 0))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_announce_detail)
        attachView(this)

        initView()
        initListener()
    }

    override fun setData(bean: AnnounceDetailBean) {
        mTvTitle.text = bean.title

        // Android N and later take the mode flag, while older versions only have the one-argument
        // fromHtml, so this branch keeps both working.
        val detail = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(bean.detail, Html.FROM_HTML_MODE_LEGACY)
        else Html.fromHtml(bean.detail)
        mTvDetail.text = detail
    }

    override fun showLoading(flag: Boolean) {
        if (flag)
            LoadingManager.getInstance().show(supportFragmentManager)
        else
            LoadingManager.getInstance().dismiss()
    }

    override fun showToast(msg: String) {
        // Sets centered gravity on the ToastUtils default maker before showing, so the message
        // appears in the middle of the screen.
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
        ToastUtils.showShort(msg)
    }

    override fun createPresenter(): HelpDetailPresenter {
        return HelpDetailPresenter()
    }
}
