/*
 * Runs the login screen, with three ways to sign in. One is by mobile and password, the others are
 * by QQ or WeChat through UMShareAPI. Each way builds a parameter map with its own oath_type (0, 1
 * or 2) and hands it to the presenter's login. The QQ and WeChat paths first fetch the platform's
 * uid and send it as openid. Both text watchers call the shared mCommonCheckListener, which
 * re-runs updateLoginButton, so the login button is usable only while both fields hold non-blank
 * text. The presenter reports back through the LoginView callbacks: loading and results go to
 * LoadingManager, binding a phone opens RegisterAct, and success closes the screen.
 */
package com.dalsavia.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.Gravity

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.dalsavia.R
import com.dalsavia.base.BaseMvpActivity
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import kotlinx.android.synthetic.main.activity_login.*

import unnamed.CommonCheckListener
import unnamed.LoadingManager
import unnamed.LoginPresenter
import unnamed.LoginView
import unnamed.UserCache

/**
 * 登录界面
 */
class LoginAct : BaseMvpActivity<LoginPresenter>(), LoginView {

    /**
     * Re-checks the login button after every edit of the account field; the other two callbacks
     * are left empty.
     */
    inner class AccountWatcher : TextWatcher {
        /**
         * 输入后
         */
        override fun afterTextChanged(s: Editable?) {
            mCommonCheckListener.check()
        }

        /**
         * 在输入之前
         */
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        /**
         * 输入中
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * Same check as AccountWatcher, fired by edits of the password field.
     */
    inner class PasswordWatcher : TextWatcher {
        /**
         * 输入后
         */
        override fun afterTextChanged(s: Editable?) {
            mCommonCheckListener.check()
        }

        /**
         * 在输入之前
         */
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        /**
         * 输入中
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * Assigned in initListener before either watcher is attached, so no watcher can read it while
     * it is still uninitialized.
     */
    lateinit var mCommonCheckListener: CommonCheckListener

    /**
     * 手机输入监听
     */
    private val accountWatcher = AccountWatcher()

    /**
     * 密码输入监听
     */
    private val passwordWatcher = PasswordWatcher()

    override fun createPresenter(): LoginPresenter = LoginPresenter()

    /**
     * Passes every activity result on to UMShareAPI so the QQ or WeChat authorization started in
     * loginWithQq or loginWithWeChat can reach its UMAuthListener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        attachView(this)

        // initView runs before initListener, so filling in the cached mobile number fires no
        // watcher and does not touch the not-yet-assigned mCommonCheckListener.
        initView()
        initListener()
    }

    /**
     * Note the argument order: RegisterAct.start takes openid before type.
     */
    override fun goToBindPhone(type: Int, openid: String) {
        RegisterAct.start(this, openid, type)
    }

    /**
     * Shows the loading dialog with msg when show is true; otherwise it dismisses it, and msg is
     * ignored.
     */
    override fun showLoading(show: Boolean, msg: String) {
        if (show) {
            LoadingManager.getInstance().show(supportFragmentManager, msg)
        } else {
            LoadingManager.getInstance().dismiss()
        }
    }

    override fun showResult(resultCode: Int, resultMsg: String) {
        LoadingManager.getInstance().showResult(resultCode, resultMsg)
    }

    /**
     * Closing the activity is the whole success handling here; control returns to whichever screen
     * opened login.
     */
    override fun loginSuccess() {
        finish()
    }

    /**
     * 初始化数据
     */
    fun initView() {
        initToolbar(this)
        setTitleText("用户登录")
        setRightText("注册")

        // Pre-fills the account field only when a cached user exists and has a non-empty mobile.
        // For a 5-character number, the cursor is placed at position 5, after the last character.
        val userInfoBean = UserCache.getUserInfo()
        if (userInfoBean != null && !StringUtils.isEmpty(userInfoBean.mobile)) {
            mEdtAccount.setText(userInfoBean.mobile)
            mEdtAccount.setSelection(mEdtAccount.text.toString().length)
        }
    }

    /**
     * 初始化监听
     */
    fun initListener() {
        mCommonCheckListener = object : CommonCheckListener {
            /**
             * 校验后操作
             */
            override fun check() {
                updateLoginButton()
            }
        }

        // isSelected means the password is currently shown. A selected icon switches back to
        // masked text and an unselected one to plain text; the flag is then inverted. Starting
        // unselected, a tap shows the password and leaves the icon selected.
        mIvSeePwd.setOnClickListener {
            if (mIvSeePwd!!.isSelected) {
                mEdtPwd.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                mEdtPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            // Puts the cursor back at the end of the password after its display mode changes.
            mEdtPwd.setSelection(mEdtPwd.text!!.length)
            mIvSeePwd!!.isSelected = !mIvSeePwd!!.isSelected
        }

        // Password login sends oath_type 0 with the trimmed mobile and password. The LinkedHashMap
        // keeps these keys in insertion order.
        mTvLogin.setOnClickListener {
            val mobile = mEdtAccount.text.toString().trim()
            val password = mEdtPwd.text.toString().trim()

            val param: MutableMap<String, Any> = LinkedHashMap()
            param["oath_type"] = 0
            param["mobile"] = mobile
            param["password"] = password
            mPresenter.login(param)
        }

        // The forgot-password link, the register link and the toolbar's right text are shared
        // stateless listener objects; the last two both lead to RegisterAct.
        mTvForgetPwd.setOnClickListener(ForgetPwdClick)
        mTvRegister.setOnClickListener(RegisterClick)

        mWXLogin.setOnClickListener {
            loginWithWeChat()
        }

        mQQLogin.setOnClickListener {
            loginWithQq()
        }

        mEdtAccount.addTextChangedListener(accountWatcher)
        mEdtPwd.addTextChangedListener(passwordWatcher)
        setRightTextClickListener(RightTextClick)
    }

    /**
     * 校验登录按钮
     */
    fun updateLoginButton() {
        // Enabling and alpha use the same test on trimmed text. A mobile of only spaces trims to
        // empty, so the button is disabled and drawn at 0.25 alpha; with both fields filled, it is
        // enabled at full alpha.
        val mobile = mEdtAccount.text.toString().trim()
        val password = mEdtPwd.text.toString().trim()
        mTvLogin.isEnabled = !TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password)
        mTvLogin.alpha = if ((!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password)))
            1f
        else
            0.25f
    }

    /**
     * QQ sign-in: after authorization, the uid from the returned data is sent as openid with
     * oath_type 1. Cancel and error only show a centered toast, and onStart does nothing.
     */
    fun loginWithQq() {
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, object : UMAuthListener {
            override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                // The default toast maker is centered before each message, so the toast appears
                // mid-screen.
                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
                ToastUtils.showShort("登录取消")
            }

            override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
                val param: MutableMap<String, Any> = LinkedHashMap()
                param["oath_type"] = 1
                val openid = data!!["uid"] as String
                param["openid"] = openid
                mPresenter.login(param)
            }

            override fun onError(platform: SHARE_MEDIA?, action: Int, e: Throwable?) {
                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
                ToastUtils.showShort("登录失败 ${e!!.message}")
            }

            override fun onStart(platform: SHARE_MEDIA?) {

            }

        })
    }

    /**
     * WeChat sign-in mirrors loginWithQq, but sends oath_type 2.
     */
    fun loginWithWeChat() {
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
            override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
                ToastUtils.showShort("登录取消")
            }

            override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
                val param: MutableMap<String, Any> = LinkedHashMap()
                param["oath_type"] = 2
                val openid = data!!["uid"] as String
                param["openid"] = openid
                mPresenter.login(param)
            }

            override fun onError(platform: SHARE_MEDIA?, action: Int, e: Throwable?) {
                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
                ToastUtils.showShort("登录失败 ${e!!.message}")
            }

            override fun onStart(platform: SHARE_MEDIA?) {
            }

        })
    }

}
