/*
 * Shows a form for binding one of four account kinds, chosen by the integer "type" extra, and
 * sends the entered values to the presenter. onCreate sets the layout, then initView adapts the
 * titles, hints and visible fields to the type, fills them from the intent extras and builds the
 * shared check listener. initListener then wires the bind button and attaches text watchers to the
 * account and name fields, which re-run that listener after every edit. The presenter reports back
 * through showLoading, showResult and onSuccess, and onSuccess closes the screen.
 */
package com.dalsavia.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.dalsavia.R
import com.dalsavia.base.BaseMvpActivity

import com.blankj.utilcode.util.StringUtils
import unnamed.CommonCheckListener
import unnamed.LoadingManager
import unnamed.BindAccountView
import unnamed.ViewIds
import unnamed.BindAccountPresenter

/**
 * The intent's "type" extra is read again in initView, in the check listener and on each click, so
 * all three always agree on the same variant.
 */
class BindAccountAct : BaseMvpActivity<BindAccountPresenter>(), BindAccountView {
    /**
     * Each watcher is created once with the activity and attached in initListener, after the
     * fields have been filled from the extras.
     */
    private val accountWatcher = AccountWatcher()
    private val nameWatcher = NameWatcher()
    /**
     * Assigned in initView. The watchers that call it are added later in initListener, so it is
     * already set whenever check() runs.
     */
    private lateinit var mCommonCheckListener: CommonCheckListener

    /**
     * Every completed edit of the account field re-evaluates the bind button through the shared
     * check listener.
     */
    private inner class AccountWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable?) {
            mCommonCheckListener.check()
        }
    }

    /**
     * Same role as AccountWatcher, but for the name field. The bank field has no counterpart.
     */
    private inner class NameWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable?) {
            mCommonCheckListener.check()
        }
    }

    /**
     * setContentView must run first because initView and initListener look up every field with
     * findViewById. initView must come before initListener so the button rule exists before any
     * watcher can fire.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_bind)
        attachView(this)
        initView()
        initListener()
    }

    fun initView() {
        initToolbar(this)
        // Enables the bind button only when the required fields are filled in
        mCommonCheckListener = object : CommonCheckListener {
            // Reads the intent type on every call, so the rule follows whichever screen variant
            // was launched. For bind_wang only the trimmed account matters, so input of only
            // spaces keeps the button disabled. Every other type, including a missing type (0),
            // needs both account and name to be non-empty as judged by StringUtils.isEmpty,
            // without trimming. The bank field is never checked here and has no watcher, so
            // editing it never re-evaluates the button.
            override fun check() {
                when (getIntent().getIntExtra("type", 0)) {
                    bind_wang -> {
                        findViewById<View>(ViewIds.mTvBind)
                            .setEnabled(TextUtils.isEmpty(findViewById<AppCompatEditText>(ViewIds.mEdtAccount).getText().toString().trim()).not())
                        findViewById<View>(ViewIds.mTvBind).setAlpha(if (TextUtils.isEmpty(findViewById<AppCompatEditText>(ViewIds.mEdtAccount).getText().toString().trim())) 0.25f else 1.0f)
                    }

                    else -> {
                        // Example for bind_zfb: account "123" and an empty name give true &&
                        // false, so the button is disabled and alpha is 0.25. Once the name is
                        // non-empty, both become true and 1.0.
                        findViewById<View>(ViewIds.mTvBind)
                            .setEnabled(StringUtils.isEmpty(findViewById<AppCompatEditText>(ViewIds.mEdtAccount).getText().toString())
                                .not() && StringUtils.isEmpty(findViewById<AppCompatEditText>(ViewIds.mEdtName).getText().toString()).not()
                            )
                        findViewById<View>(ViewIds.mTvBind).setAlpha(
                            if (!StringUtils.isEmpty(findViewById<AppCompatEditText>(ViewIds.mEdtAccount).getText().toString()) && !StringUtils.isEmpty(findViewById<AppCompatEditText>(ViewIds.mEdtName).getText().toString())
                            ) 1.0f else 0.25f
                        )
                    }
                }
            }
        }
        // A type that matches none of the constants, including a missing extra (0), runs no
        // branch. The layout's own titles and hints remain, and nothing is prefilled. check()
        // still applies its two-field rule to that case.
        when (getIntent().getIntExtra("type", 0)) {
            bind_wang -> {
                setTitleText("旺旺绑定")
                // Only the wang variant hides the name row. This matches check(), which looks only
                // at the account for bind_wang.
                findViewById<View>(ViewIds.mNameLayout).setVisibility(View.GONE)
                findViewById<AppCompatEditText>(ViewIds.mEdtAccount).setHint("请输入旺旺账号")
                findViewById<TextView>(ViewIds.mTvAccount).setText("旺旺账号")
                // getStringExtra returns null when the extra is absent, and StringUtils.isEmpty
                // counts null and "" as empty. In both cases the field keeps its current text.
                if (!StringUtils.isEmpty(getIntent().getStringExtra("account"))) {
                    findViewById<AppCompatEditText>(ViewIds.mEdtAccount)
                        .setText(getIntent().getStringExtra("account"))
                    // Moves the cursor to the end of the prefilled text, for example to position 5
                    // for a five-character account.
                    findViewById<AppCompatEditText>(ViewIds.mEdtAccount).setSelection(
                        (findViewById<View>(
                            ViewIds.mEdtAccount
                        ) as AppCompatEditText).getText().toString().length
                    )
                }
            }

            // Shows both rows, with WeChat-specific labels. Account and name are prefilled
            // independently, so either one can be present without the other.
            bind_wx -> {
                setTitleText("微信绑定")
                findViewById<AppCompatEditText>(ViewIds.mEdtAccount).setHint("请输入微信号")
                findViewById<AppCompatEditText>(ViewIds.mEdtName).setHint("请输入真实姓名")
                findViewById<TextView>(ViewIds.mTvAccount).setText("微信账号")
                findViewById<TextView>(ViewIds.mTvName).setText("微信名字")
                if (!StringUtils.isEmpty(getIntent().getStringExtra("account"))) {
                    findViewById<AppCompatEditText>(ViewIds.mEdtAccount)
                        .setText(getIntent().getStringExtra("account"))
                    findViewById<AppCompatEditText>(ViewIds.mEdtAccount)
                        .setSelection(findViewById<AppCompatEditText>(ViewIds.mEdtAccount).text.toString().length)
                }
                if (!StringUtils.isEmpty(getIntent().getStringExtra("name"))) {
                    findViewById<AppCompatEditText>(ViewIds.mEdtName)
                        .setText(getIntent().getStringExtra("name"))
                    findViewById<AppCompatEditText>(ViewIds.mEdtName).setSelection(
                        (findViewById<View>(
                            ViewIds.mEdtName
                        ) as AppCompatEditText).getText().toString().length
                    )
                }
            }

            bind_zfb -> {
                setTitleText("支付宝绑定")
                findViewById<AppCompatEditText>(ViewIds.mEdtAccount).setHint("请输入支付宝账号")
                findViewById<AppCompatEditText>(ViewIds.mEdtName).setHint("请输入真实姓名")
                findViewById<TextView>(ViewIds.mTvAccount).setText("支付宝账号")
                findViewById<TextView>(ViewIds.mTvName).setText("支付宝名字")
                if (!StringUtils.isEmpty(getIntent().getStringExtra("account"))) {
                    findViewById<AppCompatEditText>(ViewIds.mEdtAccount)
                        .setText(getIntent().getStringExtra("account"))
                    findViewById<AppCompatEditText>(ViewIds.mEdtAccount)
                        .setSelection(findViewById<AppCompatEditText>(ViewIds.mEdtAccount).text.toString().length)
                }
                if (!StringUtils.isEmpty(getIntent().getStringExtra("name"))) {
                    findViewById<AppCompatEditText>(ViewIds.mEdtName)
                        .setText(getIntent().getStringExtra("name"))
                    findViewById<AppCompatEditText>(ViewIds.mEdtName).setSelection(
                        (findViewById<View>(
                            ViewIds.mEdtName
                        ) as AppCompatEditText).getText().toString().length
                    )
                }
            }

            // This is the only branch that sets mBankLayout to VISIBLE and relabels the bank row.
            bind_bank -> {
                setTitleText("银行卡绑定")
                findViewById<AppCompatEditText>(ViewIds.mEdtAccount).setHint("请输入银行卡号")
                findViewById<AppCompatEditText>(ViewIds.mEdtName).setHint("请输入真实姓名")
                findViewById<AppCompatEditText>(ViewIds.mEdtBank).setHint("请输入开户行")
                findViewById<TextView>(ViewIds.mTvBankName).setText("开户行")
                findViewById<TextView>(ViewIds.mTvAccount).setText("银行卡号")
                findViewById<TextView>(ViewIds.mTvName).setText("真实姓名")
                findViewById<View>(ViewIds.mBankLayout).setVisibility(View.VISIBLE)
                if (!StringUtils.isEmpty(getIntent().getStringExtra("account"))) {
                    findViewById<AppCompatEditText>(ViewIds.mEdtAccount)
                        .setText(getIntent().getStringExtra("account"))
                    findViewById<AppCompatEditText>(ViewIds.mEdtAccount)
                        .setSelection(findViewById<AppCompatEditText>(ViewIds.mEdtAccount).text.toString().length)
                }
                if (!StringUtils.isEmpty(getIntent().getStringExtra("name"))) {
                    findViewById<AppCompatEditText>(ViewIds.mEdtName)
                        .setText(getIntent().getStringExtra("name"))
                    findViewById<AppCompatEditText>(ViewIds.mEdtName).setSelection(
                        (findViewById<View>(
                            ViewIds.mEdtName
                        ) as AppCompatEditText).getText().toString().length
                    )
                }
                // The "bank" extra is put only by launchBankAccount. After a plain launch with
                // bind_bank, this condition sees null and the bank field stays empty.
                if (!StringUtils.isEmpty(getIntent().getStringExtra("bank"))) {
                    findViewById<AppCompatEditText>(ViewIds.mEdtBank)
                        .setText(getIntent().getStringExtra("bank"))
                    findViewById<AppCompatEditText>(ViewIds.mEdtBank).setSelection(
                        (findViewById<View>(
                            ViewIds.mEdtBank
                        ) as AppCompatEditText).getText().toString().length
                    )
                }
            }
        }
        // The setText calls above happen before any watcher is attached, so they do not trigger
        // check(). This call sets the initial state. For example, a bind_wx launch with non-empty
        // account and name extras opens with the button already enabled at alpha 1.0.
        mCommonCheckListener.check()
    }

    fun initListener() {
        findViewById<View>(ViewIds.mTvBind).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // All inputs are trimmed here, even though check() trims only for bind_wang.
                val inputAccount =
                    findViewById<AppCompatEditText>(ViewIds.mEdtAccount).getText().toString().trim()
                // For bind_wang the name row is hidden, but its text is still read and passed to
                // the presenter.
                val inputName =
                    findViewById<AppCompatEditText>(ViewIds.mEdtName).getText().toString().trim()
                val bindType = getIntent().getIntExtra("type", 0)
                // Only bind_bank reads the bank field. Every other type sends "" as the bank
                // argument, whatever the hidden field holds.
                when (bindType) {
                    bind_bank -> {
                        val inputBank =
                            findViewById<AppCompatEditText>(ViewIds.mEdtBank).getText().toString().trim()
                        mPresenter.bindAccount(inputAccount, inputName, inputBank, bindType)
                    }

                    else -> mPresenter.bindAccount(inputAccount, inputName, "", bindType)
                }
            }
        })
        // Only account and name are watched. Edits to the bank field never change the button's
        // state.
        findViewById<AppCompatEditText>(ViewIds.mEdtAccount).addTextChangedListener(accountWatcher)
        findViewById<AppCompatEditText>(ViewIds.mEdtName).addTextChangedListener(nameWatcher)
    }

    /**
     * Shows the shared loading dialog through the LoadingManager singleton, attached to this
     * activity's fragment manager.
     */
    override fun showLoading() {
        LoadingManager.getInstance().show(supportFragmentManager, "提交中...")
    }

    /**
     * Passes the presenter's result code and message straight to the same LoadingManager instance
     * that showLoading used.
     */
    override fun showResult(code: Int, msg: String) {
        LoadingManager.getInstance().showResult(code, msg)
    }

    /**
     * Called by BaseMvpActivity to obtain mPresenter, which the click handler uses for
     * bindAccount.
     */
    override fun createPresenter(): BindAccountPresenter {
        return BindAccountPresenter()
    }

    /**
     * Closes the screen once binding succeeds, returning to whatever launched it.
     */
    override fun onSuccess() {
        finish()
    }

    companion object {
        /**
         * These values are read back from the "type" extra.
         */
        const val bind_wang: Int = 1
        const val bind_wx: Int = 2
        const val bind_zfb: Int = 3
        const val bind_bank: Int = 4
        /**
         * type should be one of the bind_ constants. No "bank" extra is set here, so launching with
         * bind_bank through this method leaves the bank field empty; launchBankAccount covers that
         * case.
         */
        fun launch(context: Context, type: Int, account: String, name: String) {
            val intent = Intent(context, BindAccountAct::class.java)
            intent.putExtra("type", type)
            intent.putExtra("account", account)
            intent.putExtra("name", name)
            context.startActivity(intent)
        }

        /**
         * Always sets type to bind_bank and adds the "bank" extra. initView's bank branch can
         * therefore prefill all three fields and show the bank row.
         */
        fun launchBankAccount(
            context: Context,
            account: String,
            name: String,
            bankName: String
        ) {
            val intent = Intent(context, BindAccountAct::class.java)
            intent.putExtra("type", bind_bank)
            intent.putExtra("account", account)
            intent.putExtra("name", name)
            intent.putExtra("bank", bankName)
            context.startActivity(intent)
        }
    }
}
