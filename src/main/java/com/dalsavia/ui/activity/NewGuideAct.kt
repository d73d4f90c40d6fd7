/*
 * Shows a guide text that the presenter supplies as HTML and that is rendered into one text view.
 * showLoading shows or dismisses the shared loading dialog.
 */
package com.dalsavia.ui.activity

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.Gravity

import com.dalsavia.R
import com.dalsavia.base.BaseMvpActivity

import kotlinx.android.synthetic.main.activity_new_guide.*

import unnamed.NewGuidePresenter
import unnamed.LoadingManager
import unnamed.StringDataView
import com.blankj.utilcode.util.ToastUtils

/**
 * 新手指导界面
 */
class NewGuideAct : BaseMvpActivity<NewGuidePresenter>(), StringDataView {
    override fun createPresenter(): NewGuidePresenter = NewGuidePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_guide)
        initToolbar(this)
        attachView(this)
        initView()
        initListener()
    }

    fun initView() {
        setTitleText("新手指导")
        // The load starts from initView, right after attachView in onCreate.
        mPresenter.loadIdCardInfo()
    }

    fun initListener() {
    }

    override fun setData(data: String) {
        // API 24 and later take a mode flag, and FROM_HTML_MODE_LEGACY keeps the older block
        // spacing; earlier versions only have the deprecated one-argument form.
        val spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(data, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(data)
        }
        mTvDetail.text = spanned
    }

    override fun showLoading(flag: Boolean) {
        // True shows the shared loading dialog on this activity's fragment manager; false
        // dismisses it.
        if (flag) {
            LoadingManager.getInstance().show(supportFragmentManager)
        } else {
            LoadingManager.getInstance().dismiss()
        }
    }

    override fun showToast(msg: String) {
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
        ToastUtils.showShort(msg)
    }
}
