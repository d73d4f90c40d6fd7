/*
 * Resets a forgotten password by sending an SMS code to the entered account, then submitting the
 * account, the new password and the code through SmsCodePresenter. Three TextWatchers feed one
 * shared check that enables the confirm button only when all three fields are filled, and the
 * account watcher also gates the get-code button. The presenter calls back through SmsCodeView:
 * resetCountDown starts the code timer, getSmsCodeError re-enables the button, and onSuccess
 * closes the screen. The register and login links return to the screen beneath this one when it is
 * already the target, instead of stacking a new copy.
 */
package com.dalsavia.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import com.blankj.utilcode.util.ActivityUtils
import com.dalsavia.R
import com.dalsavia.base.BaseMvpActivity
import kotlinx.android.synthetic.main.activity_forget_pwd.*
import unnamed.ActivityManager
import unnamed.CommonCheckListener
import unnamed.CountDownHelper
import unnamed.LoadingManager
import unnamed.SmsCodePresenter
import unnamed.SmsCodeView

/**
 *  @desc 忘记密码界面
 */
class ForgetPwdAct : BaseMvpActivity<SmsCodePresenter>(), SmsCodeView {

    /**
     * Assigned in initListener before the watchers are attached. The watchers call check() on
     * every edit, so attaching them before this assignment would touch an uninitialized lateinit
     * property.
     */
    private lateinit var mCommonCheckListener: CommonCheckListener

    override fun getSmsCodeError() {
        mTvGetCode.isEnabled = true
        mTvGetCode.alpha = 1F
    }

    fun initListener() {

        mCommonCheckListener = object : CommonCheckListener {
            override fun check() {
                val account = mEdtAccount.text.toString().trim()
                val pwd = mEdtPwd.text.toString().trim()
                val code = mEdtCode.text.toString().trim()
                // Enabled only when all three trimmed fields are non-empty, so a password made
                // only of spaces keeps the button disabled. Alpha mirrors this state: 1 when
                // enabled, 0.25 when dimmed.
                mTvConfirm.isEnabled = !(TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(code))
                mTvConfirm.alpha = if (!(TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(code))) 1F else 0.25F
            }
        }

        //点击获取验证码
        mTvGetCode.setOnClickListener {
            // Disabled at once so repeated taps cannot send several requests while one is pending.
            // getSmsCodeError or the countdown takes over the button from here.
            mTvGetCode.isEnabled = false
            mTvGetCode.alpha = 0.25F
            val account = mEdtAccount.text.toString().trim()
            mPresenter.requestSmsCode(account,2)
        }

        //查看密码
        mIvSeePwd.setOnClickListener {
            // isSelected records whether the password is shown. When it is selected the password
            // is visible, so this tap masks it again; the flag is flipped after the change.
            if (mIvSeePwd.isSelected)
                mEdtPwd.transformationMethod = PasswordTransformationMethod.getInstance()
            else
                mEdtPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            // Puts the cursor back at the end of the text after the transformation change.
            mEdtPwd.setSelection(mEdtPwd.text!!.length)
            mIvSeePwd.isSelected = !mIvSeePwd.isSelected
        }

        //确定提交
        mTvConfirm.setOnClickListener {
            val account = mEdtAccount.text.toString().trim()
            val pwd = mEdtPwd.text.toString().trim()
            val code = mEdtCode.text.toString().trim()
            mPresenter.resetPassword(account, pwd, code)
        }

        //注册
        mTvRegister.setOnClickListener {
            val list = ActivityManager.getInstance().activities
            // Checks the entry just below this one in ActivityManager's list. If that entry is
            // RegisterAct, finishing alone returns there; otherwise RegisterAct is started and
            // this screen is finished. With fewer than two entries, or a reference whose get() is
            // null, RegisterAct is started on top and this screen stays beneath it.
            if (list != null && list.size >= 2 && list[list.size-2].get() != null){
                val activity = list[list.size-2].get()!!
                if (activity.javaClass == RegisterAct::class.java) finish()
                else{
                    ActivityUtils.startActivity(RegisterAct::class.java)
                    finish()
                }
            }else{
                ActivityUtils.startActivity(RegisterAct::class.java)
            }
        }

        //去登录
        mTvLogin.setOnClickListener {
            val list = ActivityManager.getInstance().activities
            // Same stack check as the register link, with LoginAct as the target.
            if (list != null && list.size >= 2 && list[list.size-2].get() != null){
                val activity = list[list.size-2].get()!!
                if (activity.javaClass == LoginAct::class.java) finish()
                else{
                    ActivityUtils.startActivity(LoginAct::class.java)
                    finish()
                }
            }else{
                ActivityUtils.startActivity(LoginAct::class.java)
            }
        }

        mEdtAccount.addTextChangedListener(accountWatcher)
        mEdtPwd.addTextChangedListener(pwdWatcher)
        mEdtCode.addTextChangedListener(codeWatcher)
    }

    fun initView() {
        initToolbar(this)
        setTitleText("忘记密码")
    }

    private val accountWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            mCommonCheckListener.check()
            val content = mEdtAccount.text.toString().trim()
            // The get-code button depends only on the account field, separately from the password
            // and code fields.
            mTvGetCode.isEnabled = !TextUtils.isEmpty(content)
            mTvGetCode.alpha = if (TextUtils.isEmpty(content)) 0.25F else 1F
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
    }

    private val pwdWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            mCommonCheckListener.check()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
    }

    private val codeWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            mCommonCheckListener.check()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
    }

    override fun resetCountDown(millisInFuture: Long) {
        // Hands mTvGetCode to the countdown helper for millisInFuture.
        CountDownHelper.startTimer(this, mTvGetCode, millisInFuture)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_pwd)
        // attachView runs before initView and initListener, whose handlers use mPresenter.
        attachView(this)

        initView()
        initListener()
    }

    override fun createPresenter(): SmsCodePresenter {
        return SmsCodePresenter()
    }

    override fun showLoading(msg:String) {
        LoadingManager.getInstance().show(supportFragmentManager, msg)
    }

    override fun onSuccess() {
        finish()
    }

    override fun showResult(msgType: Int, msg : String) {
        LoadingManager.getInstance().showResult(msgType, msg)
    }
}
