/*
 * Pays either a task deposit or a service fee, depending on the "type" extra. initView sets the
 * title and amount text, then asks the presenter for the balance. The presenter answers through
 * setData, which writes the balance into mTvLeftMoney. The confirm button reads the balance back
 * from that view and compares it with the amount due: the "margin" extra for a deposit, or the
 * cached user's service_money otherwise. If the balance is short, it opens ChargeMoneyAct; if not,
 * it calls acceptTask or confirmPay. Either success callback closes the screen, and onRestart
 * reloads the balance.
 */
package com.dalsavia.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.dalsavia.R
import com.dalsavia.base.BaseMvpActivity

import unnamed.LoadingManager
import unnamed.PayPresenter
import unnamed.ResultView
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import unnamed.UserCache
import unnamed.ViewIds

class PayDepositAct : BaseMvpActivity<PayPresenter>(), ResultView {

    companion object {
        const val TYPE_DEPOSIT = 0 //缴纳押金
        const val TYPE_SERVICE_FEE = 1 //缴纳服务费

        /**
         * margin is passed as text but later parsed as a number, so it must be numeric.
         */
        fun start(context: Context, margin: String, taskId: Int, type: Int) {
            val intent = Intent(context, PayDepositAct::class.java)
            intent.putExtra("type", type)
            intent.putExtra("margin", margin)
            intent.putExtra("taskId", taskId)
            context.startActivity(intent)
        }
    }

    /**
     * Called after acceptTask succeeds, so a deposit payment closes this screen.
     */
    override fun acceptSuccess() {
        finish()
    }

    fun initListener() {
        findViewById<TextView>(ViewIds.mTvConfirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The balance view is empty until setData has run, so clicks before the balance
                // arrives are ignored.
                if (StringUtils.isEmpty(findViewById<TextView>(ViewIds.mTvLeftMoney).text.toString()))
                    return
                // The shown balance must parse as a number here.
                val balance = findViewById<TextView>(ViewIds.mTvLeftMoney).text.toString().toFloat()
                // Any type other than TYPE_DEPOSIT is handled as the service-fee case.
                if (intent.getIntExtra("type", TYPE_DEPOSIT) == TYPE_DEPOSIT) {
                    // A balance of 50 against a margin of "100" opens the recharge screen and
                    // sends no request.
                    if (balance < intent.getStringExtra("margin")!!.toFloat()) {
                        ChargeMoneyAct.start(this@PayDepositAct)
                        return
                    }
                    // A missing taskId extra is sent as 0.
                    mPresenter.acceptTask(intent.getIntExtra("taskId", 0))
                } else {
                    val bean = UserCache.getUserInfo()
                    // With no cached user, the click does nothing.
                    bean?.let { it ->
                        if (balance < it.service_money.toDouble()) {
                            ChargeMoneyAct.start(this@PayDepositAct)
                            return
                        }
                        mPresenter.confirmPay()
                    }

                }

            }

        })
    }

    @SuppressLint("SetTextI18n")
    fun initView() {
        // Only the two declared types set a title and amount; any other value leaves them unset,
        // but the balance is still loaded.
        when (intent.getIntExtra("type", TYPE_DEPOSIT)) {
            TYPE_DEPOSIT -> {
                setTitleText("缴纳押金")
                findViewById<TextView>(ViewIds.mTvDeposit).text = "缴纳押金${intent.getStringExtra("margin")}元"
            }
            TYPE_SERVICE_FEE -> {
                setTitleText("缴纳服务费")
                val bean = UserCache.getUserInfo()
                bean?.let {
                    findViewById<TextView>(ViewIds.mTvDeposit).text = "缴纳服务费${it.service_money}元"
                }
            }
        }
        // The result arrives in setData, which enables the confirm checks.
        mPresenter.loadCredit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_deposit)
        initToolbar(this)
        initView()
        initListener()
    }

    override fun onRestart() {
        super.onRestart()
        // Back from recharging (or any other screen): the balance is read again.
        mPresenter.loadCredit()
    }

    override fun createPresenter(): PayPresenter {
        return PayPresenter()
    }

    /**
     * Called after confirmPay succeeds, so a service-fee payment closes this screen.
     */
    override fun paySuccess() {
        finish()
    }

    /**
     * The balance text set here is the value the confirm click parses later, so both paths read
     * the same number.
     */
    override fun setData(money: String) {
        findViewById<TextView>(ViewIds.mTvLeftMoney).text = money
        if (intent.getIntExtra("type", TYPE_DEPOSIT) == TYPE_DEPOSIT) {
            if (money.toDouble() < intent.getStringExtra("margin")!!.toDouble()) {
                findViewById<TextView>(ViewIds.mTvConfirm).text = "余额不足，请充值"
            }
        } else {
            val bean = UserCache.getUserInfo()
            bean?.let {
                // With no cached user, the button label is left unchanged.
                if (money.toDouble() < it.service_money.toDouble()) {
                    findViewById<TextView>(ViewIds.mTvConfirm).text = "余额不足，请充值"
                }
            }
        }

    }

    override fun showLoading(isLoading: Boolean, msg: String) {
        if (isLoading) {
            // The loading dialog is shown through the shared LoadingManager on this activity's
            // fragment manager.
            LoadingManager.getInstance().show(supportFragmentManager, msg)
        } else {
            LoadingManager.getInstance().dismiss()
        }
    }

    override fun showResult(resultCode: Int, msg: String) {
        LoadingManager.getInstance().showResult(resultCode, msg)
    }

    override fun showToast(msg: String) {
        ToastUtils.showShort(msg)
    }
}
