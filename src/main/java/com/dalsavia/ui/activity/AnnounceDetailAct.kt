/*
 * Shows the full text of one announcement. The static start method puts the announcement id into
 * the launching intent. onCreate inflates the layout, attaches the activity to its presenter and
 * has initView request that id from the presenter. The presenter replies through the view
 * callbacks: setData fills the title and the HTML body, while showLoading and showToast handle
 * progress and messages.
 */
package com.dalsavia.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import com.dalsavia.R
import com.dalsavia.base.BaseMvpActivity
import com.dalsavia.bean.AnnounceDetailBean
import kotlinx.android.synthetic.main.activity_announce_detail.*
import unnamed.AnnounceDetailView
import unnamed.AnnouncePresenter
import unnamed.LoadingManager
import com.blankj.utilcode.util.ToastUtils

/**
 * 公告详情
 */
class AnnounceDetailAct : BaseMvpActivity<AnnouncePresenter>(), AnnounceDetailView {

    override fun createPresenter() = AnnouncePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_announce_detail)
        attachView(this)
        initView()
        initListener()
    }

    fun initView() {
        initToolbar(this)
        setTitleText("公告详情")
        // The id is read under the same "id" key that start writes. If the extra is missing,
        // getIntExtra returns 0 and 0 is requested.
        presenter.loadDetail(intent.getIntExtra("id", 0))
    }

    fun initListener() {

    }

    override fun setData(bean: AnnounceDetailBean) {
        mTvTitle.text = bean.title
        // On API 24 (N) and above, the two-argument fromHtml with legacy mode is used; older
        // releases only have the one-argument form. Both return a Spanned, so the TextView shows
        // the markup as styled text rather than raw tags.
        var spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(bean.detail, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(bean.detail)
        }
        mTvDetail.text=spanned
    }


    override fun showLoading(isShow: Boolean) {
        if (isShow) {
            LoadingManager.getInstance().show(supportFragmentManager)
        } else {
            LoadingManager.getInstance().dismiss()
        }
    }

    override fun showToast(msg: String) {
        // The default toast maker is set to centre gravity before each toast is shown.
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
        ToastUtils.showShort(msg)
    }

    companion object {

        fun start(context: Context, id: Int) {
            val starter = Intent(context, AnnounceDetailAct::class.java)
            starter.putExtra("id", id)
            context.startActivity(starter)
        }
    }
}
