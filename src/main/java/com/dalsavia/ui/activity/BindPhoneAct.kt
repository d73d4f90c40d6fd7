/*
 * Collects a phone number, SMS code and password and submits them as a login request, acting as
 * the view half of a RegisterPresenter pair. The get-code button is enabled only while the trimmed
 * number field is non-empty. Tapping it disables the button. It becomes usable again either
 * through the countdown that resetCountDown starts or through getSmsCodeError. Confirm checks the
 * fields locally and then passes a parameter map to the presenter's login. loginSuccess closes the
 * screen, and loading and result dialogs go through the shared LoadingManager.
 */
package com.dalsavia.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import com.dalsavia.R
import com.dalsavia.base.BaseMvpActivity
import kotlinx.android.synthetic.main.activity_bind_phone.*
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import unnamed.CountDownHelper
import unnamed.LoadingManager
import unnamed.RegisterPresenter
import unnamed.RegisterView
import java.util.LinkedHashMap

class BindPhoneAct : BaseMvpActivity<RegisterPresenter>(), RegisterView {

    /**
     * Reads the account field directly instead of using s, so the button state always follows the
     * trimmed text. A field holding only spaces counts as empty and dims the button to 0.25 alpha.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val mobile = mEdtAccount.text.toString().trim()

            mTvGetCode.setEnabled(!TextUtils.isEmpty(mobile))
            mTvGetCode.setAlpha(if (!TextUtils.isEmpty(mobile)) 1.0f else 0.25f)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    public override fun createPresenter(): RegisterPresenter {
        return RegisterPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        initToolbar(this)

        initView()
        initListener()
    }

    fun initView() {
        setTitleText("绑定手机号")
    }

    fun initListener() {
        mTvGetCode.setOnClickListener(View.OnClickListener {
            // Disabled at once, so repeated taps cannot send several SMS requests before the
            // presenter answers.
            mTvGetCode.setEnabled(false)
            mTvGetCode.setAlpha(0.25f)

            val mobile = mEdtAccount.text.toString().trim()
            mPresenter.sendSmsCode(mobile = mobile, type = 1)
        })

        // 确认
        mTvConfirm.setOnClickListener(View.OnClickListener {
            val mobile = mEdtAccount.text.toString().trim()
            val code = mEdtCode.text.toString().trim()
            val pwd = mEdtPwd.text.toString().trim()
            if (StringUtils.isEmpty(mobile)) {
                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
                ToastUtils.showShort("手机号不能为空")
                return@OnClickListener
            }
            if (StringUtils.isEmpty(code)) {
                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
                ToastUtils.showShort("验证码不能为空")
                return@OnClickListener
            }
            // Length is checked after trimming, so "12345 " counts as 5 characters and is
            // rejected. The checks run in order, and only the first failure is shown as a centered
            // toast.
            if (pwd.length < 6) {
                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
                ToastUtils.showShort("密码不能少于6位")
                return@OnClickListener
            }

            // LinkedHashMap keeps the four keys in insertion order for whoever iterates the map.
            val params = LinkedHashMap<String, Any>()
            params["oath_type"] = 0
            params["mobile"] = mobile
            params["password"] = pwd
            params["code"] = code
            mPresenter.login(params)
        })

        mEdtAccount.addTextChangedListener(textWatcher)
    }

    /**
     * The presenter supplies the countdown length, and CountDownHelper drives the get-code button
     * from here on.
     */
    override fun resetCountDown(millisInFuture: Long) {
        CountDownHelper.startTimer(this, mTvGetCode, millisInFuture)
    }

    /**
     * Restores the same enabled, full-opacity state that the watcher gives a non-empty number.
     */
    override fun getSmsCodeError() {
        mTvGetCode.setEnabled(true)
        mTvGetCode.setAlpha(1.0f)
    }

    override fun loginSuccess() {
        finish()
    }

    override fun showLoading(msg: String) {
        LoadingManager.getInstance().show(supportFragmentManager, msg)
    }

    /**
     * A null message is passed on as an empty string.
     */
    override fun showResult(type: Int, msg: String?) {
        LoadingManager.getInstance().showResult(type, msg.orEmpty())
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, BindPhoneAct::class.java)
            context.startActivity(intent)
        }
    }
}
