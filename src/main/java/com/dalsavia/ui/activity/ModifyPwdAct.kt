/*
 * Lets the user change their password through three input fields. A shared check enables the
 * submit button only when all three fields are filled. On submit, the new and repeated entries are
 * compared before all three values go to the presenter. The three text watchers are built when the
 * object is constructed, and each only calls that check, so the check object must be assigned
 * before the watchers are attached. Results come back through onSuccess, which closes the screen,
 * and through showLoading and showResult, which both go to the LoadingManager singleton.
 */
package com.dalsavia.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import com.blankj.utilcode.util.ToastUtils
import com.dalsavia.R
import com.dalsavia.base.BaseMvpActivity

import kotlinx.android.synthetic.main.activity_modify_pwd.*

import unnamed.CommonCheckListener
import unnamed.LoadingManager
import unnamed.PasswordPresenter
import unnamed.ModifyPwdView

/**
 * 修改密码活动
 */
class ModifyPwdAct : BaseMvpActivity<PasswordPresenter>(), ModifyPwdView {
    /**
     * Assigned in initListener before any watcher is attached; every watcher calls it, so a text
     * change before that assignment would throw.
     */
    private lateinit var mCommonCheckListener: CommonCheckListener

    override fun createPresenter(): PasswordPresenter = PasswordPresenter()

    companion object {
        /**
         * 启动ModifyPwdAct方法
         * */
        fun start(context: Context) {
            val starter = Intent(context, ModifyPwdAct::class.java)
            context.startActivity(starter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_pwd)
        attachView(this)
        initView()
        initListener()
    }

    fun initView() {
        initToolbar(this)
        setTitleText("修改密码")
    }

    fun initListener() {
        mCommonCheckListener = object : CommonCheckListener {
            override fun check() {
                val mOldPwd = mEdtOldPwd.getText().toString().trim()
                val mNewPwd = mEdtNewPwd.getText().toString().trim()
                val mRepeatPwd = mEdtRepeatPwd.getText().toString().trim()
                // Enabled only when all three trimmed fields are non-empty, so whitespace alone
                // counts as empty: old "abc", new "  ", repeat "x" leaves the button disabled. The
                // check runs only on edits, so until the first edit the button keeps the state the
                // layout gives it.
                mTvModify.setEnabled(!TextUtils.isEmpty(mOldPwd) && !TextUtils.isEmpty(mNewPwd) && !TextUtils.isEmpty(mRepeatPwd))
                // The same condition drives the look: fully opaque when enabled, 0.25 alpha when
                // not.
                mTvModify.alpha = if (!TextUtils.isEmpty(mOldPwd) && !TextUtils.isEmpty(mNewPwd) && !TextUtils.isEmpty(mRepeatPwd)) 1.0f else 0.25f
            }
        }
        mEdtOldPwd.addTextChangedListener(mOldPwdWatcher)
        mEdtNewPwd.addTextChangedListener(mNewPwdWatcher)
        mEdtRepeatPwd.addTextChangedListener(mRepeatPwdWatcher)
        mTvModify.setOnClickListener {
            val mOldPwd = mEdtOldPwd.getText().toString().trim()
            val mNewPwd = mEdtNewPwd.getText().toString().trim()
            val mRepeatPwd = mEdtRepeatPwd.getText().toString().trim()
            // Compared after trimming, so "abc " and "abc" match; on a mismatch a toast is shown
            // and nothing is sent.
            if (mNewPwd != mRepeatPwd) {
                ToastUtils.showShort("密码输入不一致")
                return@setOnClickListener
            }
            // The repeated value is passed as well, although at this point it already equals the
            // new one.
            mPresenter.changePassword(mOldPwd, mNewPwd, mRepeatPwd)
        }
    }

    @SuppressWarnings("ConstantConditions")
    private val mOldPwdWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            mCommonCheckListener.check()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }

    @SuppressWarnings("ConstantConditions")
    private val mNewPwdWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            mCommonCheckListener.check()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }

    @SuppressWarnings("ConstantConditions")
    private val mRepeatPwdWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            mCommonCheckListener.check()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }

    override fun onSuccess() {
        finish()
    }

    override fun showLoading(msg: String) {
        LoadingManager.getInstance().show(supportFragmentManager,msg)
    }

    override fun showResult(code: Int, msg: String) {
        LoadingManager.getInstance().showResult(code,msg)
    }
}
