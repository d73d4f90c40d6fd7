/*
 * Shows the user's bound phone and payment accounts and opens the screens that edit them. The
 * account labels are filled from two sources: the presenter's oauth info, which is reloaded on
 * every onResume, and account events arriving over RxBus. Whichever writes last wins. The RxBus
 * subscription is created in initListener during onCreate and disposed in onDestroy. A login-state
 * event or the logout button closes the screen. Each time oauth info arrives, the binding rows get
 * fresh click listeners that carry the latest bean into BindAccountAct.
 */
package com.dalsavia.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity

import com.dalsavia.R
import com.dalsavia.base.BaseMvpActivity
import com.dalsavia.bean.MemberOauthBean

import kotlinx.android.synthetic.main.activity_setting.*

import unnamed.AlipayAccountInfo
import unnamed.BankAccountInfo
import unnamed.WangwangAccountInfo
import unnamed.ActivityRouter
import io.reactivex.disposables.Disposable
import unnamed.LoginStateEvent
import unnamed.MemberOauthPresenter
import unnamed.OauthView
import unnamed.PhoneMasker
import unnamed.RxBus
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import unnamed.UserCache
import unnamed.WechatAccountInfo

/**
 * 我的设置界面
 */
class MySettingAct : BaseMvpActivity<MemberOauthPresenter>(), OauthView {
    override fun createPresenter(): MemberOauthPresenter = MemberOauthPresenter()
    /**
     * Holds the RxBus subscription from initListener so onDestroy can dispose it.
     */
    private lateinit var mDisposable: Disposable

    companion object {
        /**
         * @param context 上下文
         * 启动MySettingAct方法
         */
        fun start(context: Context) {
            val starter = Intent(context, MySettingAct::class.java)
            context.startActivity(starter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initToolbar(this)
        attachView(this)
        initView()
        initListener()
    }

    @SuppressWarnings("CheckResult")
    fun initListener() {
        // Only the listed event types are handled; any other object on the bus falls through to
        // the empty else branch. Each account event overwrites one label with its account text,
        // and a login-state event ends this screen whatever the new state is.
        mDisposable = RxBus.getDefault().toObservable().subscribe({
            when (it) {
                is WangwangAccountInfo -> {
                    mTvBindWW.text = it.account
                }

                is WechatAccountInfo -> {
                    mTvBindWX.text = it.account
                }

                is AlipayAccountInfo -> {
                    mTvBindAli.text = it.account
                }

                is BankAccountInfo -> {
                    mTvBindBank.text = it.account
                }

                is LoginStateEvent -> {
                    finish()
                }

                else -> {
                }
            }
        })
        mTvAccountInfo.setOnClickListener({ InfoSettingAct.start(this) })
        mTvTrueCertification.setOnClickListener({ VerificationIdAct.start(this) })
        mTvModifyPwd.setOnClickListener({ ModifyPwdAct.start(this) })
        mLLBindPhone.setOnClickListener({ BindPhoneAct.start(this) })
        // The cache is cleared before the login screen starts, and this screen then finishes so it
        // is not left behind the login screen.
        mTvLogout.setOnClickListener({
            UserCache.logout()
            ActivityRouter.start(LoginAct::class.java)
            finish()
        })
    }

    fun initView() {
        setTitleText("用户设置")
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!mDisposable.isDisposed) {
            mDisposable.dispose()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading here refreshes the labels after returning from any of the binding or editing
        // screens.
        mPresenter.loadOauthInfo()
    }

    override fun setOauthInfo(bean: MemberOauthBean) {
        // A label is overwritten only when the account is bound (flag 1) and non-empty; otherwise
        // it keeps its previous text, such as an account set by an RxBus event. The phone number
        // is masked before display.
        if (bean.is_bind_mobile == 1 && !StringUtils.isEmpty(bean.mobile)) {
            mTvPhone.text = PhoneMasker.maskPhone(bean.mobile)
        }
        // The wangwang label needs no bound flag, only a non-empty value.
        if (!StringUtils.isEmpty(bean.wangwang)) {
            mTvBindWW.text = bean.wangwang
        }
        if (bean.is_bind_alipay == 1 && !StringUtils.isEmpty(bean.alipay_account)) {
            mTvBindAli.text = bean.alipay_account
        }
        if (bean.is_bind_wxpay == 1 && !StringUtils.isEmpty(bean.wxpay_account)) {
            mTvBindWX.text = bean.wxpay_account
        }
        if (bean.is_bind_bank == 1 && !StringUtils.isEmpty(bean.bank_account)) {
            mTvBindBank.text = bean.bank_account
        }
        // Listeners are replaced on each call, so a click uses the bean from the latest load.
        mLLBindWW.setOnClickListener {
            // StringUtils.isEmpty is true for null as well as for an empty string, so this turns a
            // null into an empty string before it is passed on, and stores it back in the bean.
            if (StringUtils.isEmpty(bean.wangwang)) {
                bean.wangwang = ""
            }
            BindAccountAct.launch(this, BindAccountAct.bind_wang, bean.wangwang, "")
        }

        mLLBindWX.setOnClickListener {
            if (StringUtils.isEmpty(bean.wxpay_account)) {
                bean.wxpay_account = ""
            }
            if (StringUtils.isEmpty(bean.wxpay_realname)) {
                bean.wxpay_realname = ""
            }
            BindAccountAct.launch(this, BindAccountAct.bind_wx, bean.wxpay_account, bean.wxpay_realname)
        }

        mLLBindAliPay.setOnClickListener {
            if (StringUtils.isEmpty(bean.alipay_account)) {
                bean.alipay_account = ""
            }
            if (StringUtils.isEmpty(bean.alipay_realname)) {
                bean.alipay_realname = ""
            }
            BindAccountAct.launch(this, BindAccountAct.bind_zfb, bean.alipay_account, bean.alipay_realname)
        }

        mLLBindBank.setOnClickListener {
            if (StringUtils.isEmpty(bean.bank_account)) {
                bean.bank_account = ""
            }
            if (StringUtils.isEmpty(bean.bank_realname)) {
                bean.bank_realname = ""
            }
            if (StringUtils.isEmpty(bean.bank_name)) {
                bean.bank_name = ""
            }
            // The bank row uses its own launcher, which takes the bank name as a third value.
            BindAccountAct.launchBankAccount(this, bean.bank_account, bean.bank_realname, bean.bank_name)
        }
    }

    override fun showToast(msg: String) {
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
        ToastUtils.showShort(msg)
    }
}
