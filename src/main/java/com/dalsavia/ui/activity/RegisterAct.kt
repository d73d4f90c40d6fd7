/*
 * Runs the sign-up screen, and the phone-binding screen when an "openId" extra is present. It
 * checks the phone number, SMS code, password and agreement box, builds a parameter map and passes
 * it to RegisterPresenter. The presenter calls back through the RegisterView overrides to start
 * the code countdown, re-enable the code button, show loading and results, and close on success.
 * Clipboard text can pre-fill the invite code. The agreement line gets two clickable spans that
 * open web pages.
 */
package com.dalsavia.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View

import com.dalsavia.R
import com.dalsavia.base.BaseMvpActivity
import com.dalsavia.common.CommonWebActivity

import kotlinx.android.synthetic.main.activity_register.*

import unnamed.ActivityManager
import unnamed.ActivityRouter
import unnamed.ClipboardUtil
import unnamed.CountDownHelper
import unnamed.LoadingManager
import unnamed.RegisterPresenter
import unnamed.RegisterView
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils

/**
 * Registration screen; it also binds a phone number to a third-party login when started with an
 * "openId" extra, and it reports back to the presenter through RegisterView.
 */
class RegisterAct : BaseMvpActivity<RegisterPresenter>(), RegisterView{
    companion object {
        /**
         * Callers use this to start the binding flow. The screen checks only whether "openId"
         * exists, so passing it always switches the title and register parameters to binding mode.
         */
        fun start(context : Context, openId : String,oath_type : Int){
            val intent = Intent(context,RegisterAct::class.java)
            intent.putExtra("openId",openId)
            intent.putExtra("oath_type",oath_type)
            context.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        initToolbar(this)
        initView()
        initListener()
    }

    /**
     * Cancels the shared countdown so it does not keep running against this screen's code button
     * after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        CountDownHelper.cancelTimer()
    }

    /**
     * The presenter calls this once a code is sent; the timer gets the button and the duration in
     * milliseconds.
     */
    override fun resetCountDown(millisInFuture: Long) {
        CountDownHelper.startTimer(this, mTvGetCode, millisInFuture)
    }

    /**
     * Undoes the disable and dimming applied when the button was tapped, so the user can request
     * another code.
     */
    override fun getSmsCodeError() {
        mTvGetCode.isEnabled = true
        mTvGetCode.alpha = 1f
    }




    override fun showLoading(msg: String) {
        LoadingManager.getInstance().show(supportFragmentManager, msg)
    }

    override fun showResult(code: Int, msg: String?) {
        LoadingManager.getInstance().showResult(code, msg ?: "")
    }

    fun initListener() {
        // The button is disabled and dimmed before the request. It is released either by
        // getSmsCodeError or through the countdown started in resetCountDown.
        mTvGetCode.setOnClickListener {
            mTvGetCode.isEnabled = false
            mTvGetCode.alpha = 0.25f
            val account = mEdtAccount.text.toString().trim()
            mPresenter.sendSmsCode(account, 1)
        }

        /*设置密码显示或隐藏*/
        mIvSeePwd.setOnClickListener {
            // isSelected means the password is currently shown. A selected icon switches back to
            // masking, and an unselected one reveals the text; the flag is flipped afterwards to
            // match.
            if (mIvSeePwd.isSelected) {
                mEdtPwd.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                mEdtPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            // Puts the cursor after the last character once the display method has changed.
            mEdtPwd.setSelection(mEdtPwd.text!!.length)
            mIvSeePwd.isSelected = !mIvSeePwd.isSelected
        }

        /*注册*/
        mTvRegister.setOnClickListener {
            // Checks run in order: phone, code, password length, agreement box. The first failure
            // shows a centered short toast and stops; nothing reaches the presenter.
            val account = mEdtAccount.text.toString().trim()
            if (StringUtils.isEmpty(account)) {
                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
                ToastUtils.showShort("手机号不能为空")
                return@setOnClickListener
            }
            val smsCode = mEdtCode.text.toString().trim()
            if (StringUtils.isEmpty(smsCode)) {
                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
                ToastUtils.showShort("验证码不能为空")
                return@setOnClickListener
            }
            val pwd = mEdtPwd.text.toString().trim()
            // The length is measured after trimming, so " 12345 " counts as 5 characters and is
            // rejected.
            if (pwd.length < 6) {
                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
                ToastUtils.showShort("密码不能少于6位")
                return@setOnClickListener
            }
            if (!mCBox.isChecked) {
                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
                ToastUtils.showShort("未同意用户协议和隐私条款")
                return@setOnClickListener
            }
            // In binding mode the map carries oath_type from the extra, defaulting to 0, plus
            // openid. Otherwise oath_type is 0 with no openid. Both modes add the trimmed mobile,
            // password, code and invitation_code.
            val paramMap = mutableMapOf<String, Any>()
            if(intent.hasExtra("openId")){
                paramMap["oath_type"] = intent.getIntExtra("oath_type",0)
                paramMap["openid"] = intent.getStringExtra("openId")!!
            } else{
                paramMap["oath_type"] = 0
            }
            paramMap["mobile"] = mEdtAccount.text.toString().trim()
            paramMap["password"] = mEdtPwd.text.toString().trim()
            paramMap["code"] = mEdtCode.text.toString().trim()
            paramMap["invitation_code"] = mEdtInviteCode.text.toString().trim()
            mPresenter.register(paramMap)
        }

        //忘记密码
        mTvForgetPwd.setOnClickListener {
            openForgetPwd()
        }

        //登录
        mTvLogin.setOnClickListener {
            openLogin()
        }
        mEdtAccount.addTextChangedListener(accountWatcher)
        mEdtPwd.addTextChangedListener(passwordWatcher)
    }

    fun initView() {
        if ((intent.hasExtra("openId"))) {
            setTitleText("绑定手机号")
        } else {
            setTitleText("用户注册")
        }
        // The clipboard text must start with the invite prefix. Splitting on that prefix yields an
        // empty first element, so element 1 holds the code. For example, the prefix followed by
        // "AB12" yields "AB12".
        if (ClipboardUtil.getInstance().hasText()) {
            val reText = ClipboardUtil.getInstance().text
            if (reText.startsWith("juhongpin_invite_code:")) {
                val codeArr = reText.split("juhongpin_invite_code:")
                if (codeArr.isNotEmpty()) {
                    val invitationCode = codeArr[1]
                    if (!StringUtils.isEmpty(invitationCode)) {
                        mEdtInviteCode.setText(invitationCode)
                    }
                }
            }
        }

        // The spans use fixed character offsets into the layout's agreement text. Characters 7 to
        // 13 and 14 to 19 (end exclusive) become the two links, so changing that text requires
        // changing these numbers.
        val agreeStr = mTvAgree.text.toString()
        val ss = SpannableStringBuilder(agreeStr)
        ss.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@RegisterAct,CommonWebActivity::class.java)
                intent.putExtra("title","用户协议")
                intent.putExtra("url","https://www.app.example/user_agreement.html")
                startActivity(intent)
            }

            // Keeps the link in the normal grey text color and makes the link and underline colors
            // transparent.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#5F646E")
                ds.linkColor = Color.TRANSPARENT
                ds.underlineColor = Color.TRANSPARENT
            }
        }, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(object :ClickableSpan(){
            override fun onClick(widget: View) {
                val intent = Intent(this@RegisterAct,CommonWebActivity::class.java)
                intent.putExtra("title","隐私政策")
                intent.putExtra("url","https://www.app.example/privacy.html")
                startActivity(intent)
            }
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#5F646E")
                ds.linkColor = Color.TRANSPARENT
                ds.underlineColor = Color.TRANSPARENT
            }
        },14,19,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mTvAgree.text = ss
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        mTvAgree.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Reads the entry just below the top of ActivityManager's list. If it is ForgetPwdAct,
     * finishing simply returns to it. Otherwise a new one is started and this screen finishes.
     * With fewer than two entries, or a cleared reference, ForgetPwdAct is started and this screen
     * stays open.
     */
    fun openForgetPwd(){
        val activityList = ActivityManager.getInstance().activities
        if (activityList != null && activityList.size >= 2 && activityList[activityList.size - 2].get() != null) {
            val activity = activityList[activityList.size - 2].get()
            if (activity!!.javaClass == ForgetPwdAct::class.java) {
                finish()
            } else {
                ActivityRouter.start(ForgetPwdAct::class.java)
                finish()
            }
            return
        }
        ActivityRouter.start(ForgetPwdAct::class.java)
    }

    /**
     * Same stack check as openForgetPwd, with LoginAct as the target.
     */
    fun openLogin(){
        val activityList = ActivityManager.getInstance().activities
        if (activityList != null && activityList.size >= 2 && activityList[activityList.size - 2].get() != null) {
            val activity = activityList[activityList.size - 2].get()
            if (activity!!.javaClass == LoginAct::class.java) {
                finish()
            } else {
                ActivityRouter.start(LoginAct::class.java)
                finish()
            }
            return
        }
        ActivityRouter.start(LoginAct::class.java)
    }

    private val accountWatcher = object : TextWatcher {
        // The code button is enabled only when the trimmed phone text is non-empty. Typing only
        // spaces leaves it disabled at alpha 0.25.
        override fun afterTextChanged(s: Editable?) {
            val accountStr = mEdtAccount.text.toString().trim()
            mTvGetCode.isEnabled = !TextUtils.isEmpty(accountStr)
            mTvGetCode.alpha = if (!TextUtils.isEmpty(accountStr)) 1f else 0.25f
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }

    private val passwordWatcher = object : TextWatcher {
        // Only warns: a toast appears on every edit while the trimmed password is 20 characters or
        // longer, and the text is not cut.
        override fun afterTextChanged(s: Editable?) {
            val pwStr = mEdtPwd.text.toString().trim()
            if (!StringUtils.isEmpty(pwStr)) {
                if (pwStr.length >= 20) {
                    ToastUtils.showShort("密码不能超过20位")
                }
            }

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }

    override fun loginSuccess() {
        // Closes a LoginAct through ActivityManager before closing this screen, so registration
        // does not return the user to login.
        ActivityManager.getInstance().finishActivity(LoginAct::class.java)
        finish()
    }

    override fun createPresenter(): RegisterPresenter {
        return RegisterPresenter()
    }
}
