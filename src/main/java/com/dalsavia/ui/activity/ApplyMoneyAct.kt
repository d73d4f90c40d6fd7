/*
 * Withdrawal request screen: each resume asks the presenter for income details, and setData fills
 * in the payout methods, the fee text and the minimum/maximum text. The confirm button is enabled
 * only while the trimmed amount field is non-empty, and tapping it asks the presenter to check
 * verification status. The goToVerify and goToPay callbacks continue from there. goToPay sends the
 * amount with the account and real name of the method whose code equals payMethod. showPayMethod
 * sets payMethod from the first loaded method or from the choice made in the lazily built, reused
 * dialog.
 */
package com.dalsavia.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalsavia.R
import com.dalsavia.base.BaseMvpActivity
import com.dalsavia.bean.IncomeDetailBean
import com.dalsavia.bean.IncomeDetailBean.Method
import kotlinx.android.synthetic.main.activity_apply_money.*
import kotlinx.android.synthetic.main.dialog_choose_pay_way_item.view.*
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import unnamed.ActivityRouter
import unnamed.DividerDecoration
import unnamed.IncomeDetailView
import unnamed.LoadingManager
import unnamed.PayWayDialog
import unnamed.WithdrawPresenter

/**
 * 申请提现
 */
class ApplyMoneyAct : BaseMvpActivity<WithdrawPresenter>(), IncomeDetailView, TextWatcher {

    /**
     * Created on the first showPayChooser call and reused afterwards, so its adapter keeps the
     * list passed on that first call.
     */
    private var mPayDialog: PayWayDialog? = null
    /**
     * Holds the methods from the last setData; when empty, goToPay returns without submitting.
     */
    private var mMethodList = mutableListOf<Method>()
    /**
     * Selected method code as mapped in showPayMethod: 0 bank card, 1 Alipay, 2 WeChat. It stays 0
     * until data arrives.
     */
    private var payMethod = 0

    companion object {

        fun start(context: Context) {
            var starter: Intent = Intent(context, ApplyMoneyAct::class.java)
            context.startActivity(starter)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_money)
        attachView(this)
        initView()
        initListener()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so coming back from settings or verification refreshes the
        // methods and limits.
        mPresenter.loadIncomeDetail()
    }

    /**
     * Only emptiness after trimming is checked; e.g. "  " disables the button and dims it to 25%
     * alpha. The amount is not range-checked here.
     */
    override fun afterTextChanged(editable: Editable?) {
        var money: String = mEdtMoney.text.toString().trim()
        mTvConfirm.isEnabled = !TextUtils.isEmpty(money)
        mTvConfirm.alpha = if (!TextUtils.isEmpty(money)) 1f else 0.25f
    }

    private fun initListener() {
        //输入框
        mEdtMoney.addTextChangedListener(this)
        //确认提现
        mTvConfirm.setOnClickListener {
            // The amount itself is read later, in goToPay.
            mPresenter.checkVerifyStatus()
        }
    }


    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        initToolbar(this)
        setTitleText("申请提现")

    }

    override fun postSuccess() {
        ApplyHistoryAct.start(this)
    }

    override fun goToVerify() {
        ActivityRouter.start(VerificationIdAct::class.java)
    }

    override fun goToPay() {
        // With no method there is nothing to submit, so the loading indicator is hidden and the
        // flow stops.
        if (mMethodList.isEmpty()) {
            showLoading(false, "")
            return
        }
        val money = mEdtMoney.text.toString().trim()
        // Submits once for each method whose code equals payMethod, using that code's own account
        // fields. A code outside 0–2 submits nothing.
        when (payMethod) {
            0 -> {
                mMethodList.forEach {
                    if (it.pay_method == 0) {
                        mPresenter.withdraw(it.pay_method, money, it.bank_account, it.bank_realname)
                    }
                }
            }
            1 -> {
                mMethodList.forEach {
                    if (it.pay_method == 1) {
                        mPresenter.withdraw(it.pay_method, money, it.alipay_account, it.alipay_realname)
                    }
                }
            }
            2 -> {
                mMethodList.forEach {
                    if (it.pay_method == 2) {
                        mPresenter.withdraw(it.pay_method, money, it.wxpay_account, it.wxpay_realname)
                    }
                }
            }
        }
    }

    /**
     * 显示支付渠道
     */
    fun showPayMethod(chosenMethod: Method) {
        // Keeps payMethod in step with the card on screen, so goToPay sends the method the user
        // sees.
        payMethod = chosenMethod.pay_method
        when (chosenMethod.pay_method) {
            0 -> {
                mIvIcon.setImageResource(R.mipmap.icon_pay)
                mTvTitle.text = "银行卡"
                mTvName.text = chosenMethod.bank_realname
                // Only a bank card shows the bank-name line; the other branches hide it.
                mTvBank.text = chosenMethod.bank_name
                mTvBank.visibility = View.VISIBLE
            }
            1 -> {
                mIvIcon.setImageResource(R.mipmap.icon_alipay)
                mTvTitle.text = "支付宝"
                mTvName.text = chosenMethod.alipay_realname
                mTvBank.visibility = View.GONE
            }
            2 -> {
                mIvIcon.setImageResource(R.mipmap.icon_weixin_pay)
                mTvTitle.text = "微信"
                mTvName.text = chosenMethod.wxpay_realname
                mTvBank.visibility = View.GONE
            }
        }
    }

    /**
     * 显示支付渠道
     */
    @SuppressLint("SetTextI18n")
    override fun setData(bean: IncomeDetailBean) {

        // Both branches clear the list first, so methods from an earlier load never remain.
        if (bean.method.isEmpty()) {
            mMethodList.clear()
            mTvEmptyTip.visibility = View.VISIBLE
            mRLPayWay.visibility = View.GONE
        } else {
            mMethodList.clear()
            mMethodList.addAll(bean.method)
            // The first method is preselected on every load, which replaces any earlier choice.
            showPayMethod(mMethodList[0])

            mTvEmptyTip.visibility = View.GONE
            mRLPayWay.visibility = View.VISIBLE
        }
        mTvFee.text = "本次提现手续费比例" + bean.withdraw_fee + "%"
        val limit = if (bean.credit2.toDouble() < bean.withdraw_min.toDouble()) {
            "本次提现最少" + bean.withdraw_min + "元，您的余额不足"
        } else {
            "本次提现最少" + bean.withdraw_min + "元，最多" + bean.credit2 + "元"

        }
        mTvLimit.text = limit

        //显示支付渠道
        mRLPayWayLayout.setOnClickListener {
            // Checks the bean from the load that set this listener; each setData replaces the
            // listener.
            if (bean.method.isEmpty()) {
                MySettingAct.start(this)
            } else {
                showPayChooser(mMethodList)
            }
        }

    }

    /**
     * 显示支付选择渠道
     */
    fun showPayChooser(payMethods: List<Method>) {
        // The dialog and adapter are built only once, so later calls just show the existing
        // dialog.
        if (null == mPayDialog) {
            mPayDialog = PayWayDialog(this)
            val contentView = View.inflate(this, R.layout.dialog_choose_pay_way_recycler, null)
            val recyclerView = contentView.findViewById<RecyclerView>(R.id.mRecyclerView)
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.addItemDecoration(
                DividerDecoration(
                    this, LinearLayoutManager.VERTICAL, R.drawable.custom_divider, SizeUtils.dp2px(10f)
                )
            )
            val adapter = PayMethodAdapter(R.layout.dialog_choose_pay_way_item, payMethods)
            recyclerView.adapter = adapter
            adapter.setOnItemClickListener { _, _, position ->
                payMethod = adapter.data[position].pay_method
                showPayMethod(adapter.data[position])
                mPayDialog!!.dismiss()
                // Redraws the check icons, because convert compares each item against payMethod.
                adapter.notifyDataSetChanged()
            }
            mPayDialog!!.setContentView(contentView)
        }
        mPayDialog!!.show()
    }

    override fun showLoading(isShow: Boolean, msg: String) {
        if (isShow) {
            // LoadingManager is a shared singleton, so dismiss closes whatever it is currently
            // showing.
            LoadingManager.getInstance().show(supportFragmentManager, msg)
        } else {
            LoadingManager.getInstance().dismiss()
        }
    }

    override fun showToast(msg: String) {
        // Changes the default toast maker, so later toasts elsewhere are centred as well.
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
        ToastUtils.showShort(msg)
    }

    override fun showResult(type: Int, msg: String) {
        LoadingManager.getInstance().showResult(type, msg)
    }

    override fun createPresenter(): WithdrawPresenter {
        return WithdrawPresenter()
    }

    /**
     * Declared inner so that convert can read the activity's payMethod.
     */
    inner class PayMethodAdapter(layoutResId: Int, list: List<IncomeDetailBean.Method>) :
        BaseQuickAdapter<IncomeDetailBean.Method, BaseViewHolder>(layoutResId, list) {
        override fun convert(helper: BaseViewHolder?, item: IncomeDetailBean.Method?) {
            // The labels here differ from the card title in showPayMethod: code 0 reads "银联" in
            // the list but "银行卡" on the card.
            when (item!!.pay_method) {
                0 -> {
                    helper!!.setText(R.id.mTvName, "银联")
                    helper.convertView.mTvName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_pay_small, 0, 0, 0)
                }
                1 -> {
                    helper!!.setText(R.id.mTvName, "支付宝")
                    helper.convertView.mTvName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_zfb, 0, 0, 0)

                }
                2 -> {
                    helper!!.setText(R.id.mTvName, "微信")
                    helper.convertView.mTvName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_weixin, 0, 0, 0)

                }
            }
            // Shows the "yes" icon only for the item whose code equals payMethod; every other item
            // gets the "no" icon.
            helper!!.setImageResource(
                R.id.mIvChecked,
                if (item.pay_method == payMethod) R.mipmap.icon_register_yes else R.mipmap.icon_register_no
            )
        }

    }

}
