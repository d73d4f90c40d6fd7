/*
 * Shows a sample-return screen where the user picks a courier and types a tracking number, then
 * sends both to the presenter. The screen opens in one of two ways. startWithDetails passes the
 * address, contact, mobile, task id and send way as extras. startById passes only an id, so
 * initView asks the presenter for the record and setInfo later fills the views from it. The chosen
 * courier id arrives over RxBus and is held in expressId until confirm is pressed. The RxBus
 * subscription is made in initListener during onCreate and disposed in onDestroy.
 */
package com.dalsavia.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import com.dalsavia.R
import com.dalsavia.base.BaseMvpActivity
import com.dalsavia.bean.SampleDetailBean
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_sample_detail.*
import com.blankj.utilcode.util.ActivityUtils
import unnamed.NamedCode
import unnamed.RxBus
import unnamed.SampleDetailPresenter
import unnamed.SampleDetailView
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import unnamed.LoadingManager

/**
 * 类名称：SampleDetailAct <br>
 * 类描述：样品返还，填写并提交返还快递信息
 */
class SampleDetailAct
    : BaseMvpActivity<SampleDetailPresenter>(), SampleDetailView, TextWatcher {

    // -1 means no courier has been chosen yet, and that value is still submitted if the user
    // confirms without choosing one. The field changes only through RxBus events and setInfo's
    // back_express_id.
    private var expressId = -1

    // Assigned only in initListener, so onDestroy depends on onCreate having reached that call.
    private lateinit var mDisposable: Disposable

    // Finishes the activity and passes no result back to the caller.
    override fun backSuccess() {
        finish()
    }

    private fun initListener() {
        mEdtNumber.addTextChangedListener(this)
        mTvConfirm.setOnClickListener {
            val express = mEdtNumber.text.toString()
            // Only startWithDetails sets "address", so its presence selects the taskId path, while
            // startById screens submit their id instead. The number is trimmed, and an empty field
            // is passed on as an empty string.
            if (intent.hasExtra("address")) {
                val taskId = intent.getIntExtra("taskId", 0)
                mPresenter.submitBackExpress(taskId, expressId, express.trim())
            } else {
                val id = intent.getIntExtra("id", 0)
                mPresenter.submitBackExpress(id, expressId, express.trim())
            }
        }
        mTvExpressName.setOnClickListener {
            // With no courier chosen yet, LogisticsAct opens with no extras; otherwise the current
            // id is handed over through LogisticsAct.start.
            if (expressId == -1) {
                ActivityUtils.startActivity(LogisticsAct::class.java)
            } else {
                LogisticsAct.start(this, expressId)
            }
        }
        // 接收物流页面选择的快递公司
        mDisposable = RxBus.getDefault().toObservable()
                .subscribe {
                    // The bus delivers any object, and only NamedCode events are used. Any
                    // NamedCode posted while this screen lives replaces the current choice,
                    // whichever screen sent it.
                    if (it is NamedCode) {
                        expressId = it.code
                        mTvExpressName.text = it.name
                    }
                }
    }

    private fun initView() {
        setTitleText("样品返还")
        // Only startById sets "id", so only that entry point loads the record. The extras below
        // fill the views at once, and setInfo may later overwrite them.
        if (intent.hasExtra("id")) {
            mPresenter.loadDetail(intent.getIntExtra("id", 0))
        }
        if (intent.hasExtra("address")) {
            mTvAddress.text = intent.getStringExtra("address")
        }
        if (intent.hasExtra("contact")) {
            mTvContact.text = intent.getStringExtra("contact")
        }
        if (intent.hasExtra("mobile")) {
            mTvMobile.text = intent.getStringExtra("mobile")
        }
        if (intent.hasExtra("sample_send_way")) {
            val way = intent.getIntExtra("sample_send_way", 0)
            // A send way of 2 hides the courier and number rows, and any other value shows them.
            // setInfo repeats the same rule for loaded records.
            if (way == 2) {
                mExpressLayout.visibility = View.GONE
                mNumberLayout.visibility = View.GONE
            } else {
                mExpressLayout.visibility = View.VISIBLE
                mNumberLayout.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sample_detail)
        initToolbar(this)
        attachView(this)
        initView()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!mDisposable.isDisposed) {
            mDisposable.dispose()
        }
    }

    // A null back_express_id keeps the current expressId. Status 0 and any status other than 0 or
    // 1 lock the button, number field and courier picker at 25% alpha. Status 1 re-enables only
    // the button and does not re-enable fields locked by an earlier call.
    override fun setInfo(bean: SampleDetailBean) {
        bean.back_express_id?.let {
            expressId = it
        }
        when (bean.sample_status) {
            0 -> {
                mTvConfirm.text = "待邮寄样品"
                mTvConfirm.isEnabled = false
                mTvConfirm.alpha = .25f
                mEdtNumber.isEnabled = false
                mTvExpressName.isEnabled = false
            }
            1 -> {
                mTvConfirm.text = "确定返还"
                mTvConfirm.isEnabled = true
                mTvConfirm.alpha = 1.0f
            }
            else -> {
                mTvConfirm.text = "已返还"
                mTvConfirm.isEnabled = false
                mTvConfirm.alpha = .25f
                mEdtNumber.isEnabled = false
                mTvExpressName.isEnabled = false
            }
        }
        // Null or empty fields leave the text that initView set from the extras.
        if (!StringUtils.isEmpty(bean.address)) {
            mTvAddress.text = bean.address
        }
        if (!StringUtils.isEmpty(bean.back_express_name)) {
            mTvExpressName.text = bean.back_express_name
        }
        if (!StringUtils.isEmpty(bean.back_express_number)) {
            mEdtNumber.setText(bean.back_express_number)
        }
        if (!StringUtils.isEmpty(bean.contact)) {
            mTvContact.text = bean.contact
        }
        if (!StringUtils.isEmpty(bean.mobile)) {
            mTvMobile.text = bean.mobile
        }
        if (bean.sample_send_way == 2) {
            mExpressLayout.visibility = View.GONE
            mNumberLayout.visibility = View.GONE
        } else {
            mExpressLayout.visibility = View.VISIBLE
            mNumberLayout.visibility = View.VISIBLE
        }
    }

    override fun showLoading(show: Boolean, msg: String) {
        if (show) {
            // The loading dialog is shown through supportFragmentManager, using the message the
            // caller passes in.
            LoadingManager.getInstance().show(supportFragmentManager, msg)
        } else {
            LoadingManager.getInstance().dismiss()
        }
    }

    override fun showResult(type: Int, msg: String) {
        LoadingManager.getInstance().showResult(type, msg)
    }

    override fun showToast(msg: String) {
        // Sets centred gravity on the default maker before showShort, so the toast appears in the
        // middle of the screen.
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
        ToastUtils.showShort(msg)
    }

    override fun createPresenter() = SampleDetailPresenter()

    // The activity registers itself as the number field's watcher in initListener, but all three
    // callbacks are empty.
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    companion object {
        /**
         * No "id" extra is set, so no detail is loaded, and confirm submits taskId.
         */
        fun startWithDetails(context: Context,
                             address: String,
                             taskId: Int,
                             contact: String,
                             mobile: String,
                             sample_send_way: Int) {
            val intent = Intent(context, SampleDetailAct::class.java)
            intent.putExtra("address", address)
            intent.putExtra("taskId", taskId)
            intent.putExtra("contact", contact)
            intent.putExtra("mobile", mobile)
            intent.putExtra("sample_send_way", sample_send_way)
            context.startActivity(intent)
        }

        /**
         * Only the id is passed, so address, contact and mobile come from setInfo once the
         * presenter answers.
         */
        fun startById(context: Context, id: Int) {
            val intent = Intent(context, SampleDetailAct::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }
}
