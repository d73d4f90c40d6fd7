/*
 * Lets the user type feedback, shows a live character count of the trimmed text and submits it
 * through FeedbackPresenter. The activity registers itself as the TextWatcher on mEdtContent, so
 * every edit ends in afterTextChanged, which refreshes the count through updateCount. The
 * presenter reports back through LoadingResultView: showLoading toggles the LoadingManager dialog,
 * showResult passes on a result message, and onSuccess closes the screen.
 */
package com.dalsavia.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import com.blankj.utilcode.util.ToastUtils
import com.dalsavia.R
import com.dalsavia.base.BaseMvpActivity
import kotlinx.android.synthetic.main.activity_feedback.*
import unnamed.FeedbackPresenter
import unnamed.LoadingManager
import unnamed.LoadingResultView

/**
 *  @desc 问题反馈
 */
class FeedbackAct: BaseMvpActivity<FeedbackPresenter>(), LoadingResultView, TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // Reads the field itself rather than s and trims it first, so leading and trailing spaces
        // are not counted; "  ab " gives 2.
        val content = mEdtContent.text.toString().trim()
        updateCount(content.length)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    companion object {
        fun start(context: Context){
            val intent = Intent(context, FeedbackAct::class.java)
            context.startActivity(intent)
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateCount(count: Int){
        // Renders the count with a fixed suffix, so a count of 5 shows as "5/ 200".
        mTvCount.text = "$count/ 200"
    }

    fun initListener() {

        mTvCommit.setOnClickListener {
            val content = mEdtContent.text.toString().trim()
            // Input of only spaces trims to empty, so it is rejected with a toast and never
            // reaches the presenter.
            if (TextUtils.isEmpty(content)){
                ToastUtils.showShort("内容不能为空")
                return@setOnClickListener
            }
            mPresenter.submitFeedback(content)
        }

        mEdtContent.addTextChangedListener(this)
    }

    fun initView() {
        initToolbar(this)
        setTitleText("问题反馈")

        updateCount(0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_feedback)
        attachView(this)

        initView()
        initListener()
    }

    override fun createPresenter(): FeedbackPresenter {
        return FeedbackPresenter()
    }

    override fun showLoading(flag: Boolean,msg: String?) {
        if (flag)
            // orEmpty turns a null msg into an empty string before it reaches LoadingManager.
            LoadingManager.getInstance().show(supportFragmentManager, msg.orEmpty())
        else
            LoadingManager.getInstance().dismiss()
    }

    override fun onSuccess() {
        finish()
    }

    override fun showResult(msgType: Int, msg : String?) {
        LoadingManager.getInstance().showResult(msgType, msg.orEmpty())
    }
}
