/*
 * Shows the user's score and balance with pull-to-refresh, and links to the income, charge, charge
 * history, money application and application history screens. The first load and every swipe both
 * go through onRefresh. The presenter pushes results back through setData, showRefreshing and
 * showToast.
 */
package com.dalsavia.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dalsavia.R
import com.dalsavia.base.BaseMvpActivity

import kotlinx.android.synthetic.main.activity_my_account.*

import unnamed.CreditPresenter
import unnamed.RefreshableView
import com.blankj.utilcode.util.ToastUtils

/**
 * 我的账户活动
 */

class MyAccountAct : BaseMvpActivity<CreditPresenter>(), RefreshableView, SwipeRefreshLayout.OnRefreshListener {

    override fun createPresenter(): CreditPresenter = CreditPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_account)
        initToolbar(this)
        attachView(this)
        // initView starts the first credit load through onRefresh, after attachView and before the
        // refresh listener is set.
        initView()
        initListener()
    }

    fun initView() {
        setTitleText("我的账户")
        onRefresh()
    }

    fun initListener() {
        mRefreshLayout.setOnRefreshListener(this)
        mTvIncome.setOnClickListener({IncomeAccountAct.start(this)})
        mTvCharge.setOnClickListener({ChargeMoneyAct.start(this)})
        mTvChargeRecord.setOnClickListener({ChargeHistoryAct.start(this)})
        mTvApplicationMoney.setOnClickListener({ApplyMoneyAct.start(this)})
        mTvApplicationRecord.setOnClickListener({ApplyHistoryAct.start(this)})
    }

    /**
     * Shared by the initial load and the swipe gesture.
     */
    override fun onRefresh() {
        mPresenter.loadCredits()
    }

    /**
     * Either value may be null; TextView treats a null text as empty.
     */
    override fun setData(score: String?, money: String?) {
        mTvScore.text = score
        mTvMoney.text = money
    }

    override fun showRefreshing(flag: Boolean) {
        mRefreshLayout.isRefreshing = flag
    }

    override fun showToast(msg: String) {
        // Centers the toast on the default maker before showing it.
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
        ToastUtils.showShort(msg)
    }

    companion object {
        /**
         * 启动MyAccountAct方法
         * @param context 上下文
         * */
        fun start(context: Context) {
            val starter = Intent(context, MyAccountAct::class.java)
            context.startActivity(starter)
        }
    }

}
