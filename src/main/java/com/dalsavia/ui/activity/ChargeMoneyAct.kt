/*
 * Runs a balance top-up screen: it loads charge info through the presenter, fills a three-column
 * grid of preset amounts, shows the chosen payment method's payee, account and optional QR code,
 * and submits a parameter map built from either a typed amount or the selected preset. The typed
 * amount and the preset selection exclude each other: typing non-blank text sets selectedPosition
 * to -1, and tapping a preset clears the text. Presenter callbacks setData, setService and
 * chargeSuccess feed results back into the fields and views. The service dialog's save action goes
 * through the storage-permission check before saveBmp runs.
 */
package com.dalsavia.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jalrilio.previewpvlib.enitity.ThumbViewInfo
import com.dalsavia.R
import com.dalsavia.base.BaseMvpActivity
import com.dalsavia.bean.ChargeBean
import com.dalsavia.bean.ServiceBean
import kotlinx.android.synthetic.main.activity_charge_money.*
import permissions.dispatcher.PermissionRequest
import unnamed.ActivityManager
import unnamed.ActivityRouter
import unnamed.ChargeViewContract
import unnamed.ChargePresenter
import unnamed.DataLoader
import unnamed.GridSpaceDecoration
import unnamed.ImageLoader
import unnamed.ImagePreviewHelper
import unnamed.ImageSaver
import unnamed.LoadingManager
import unnamed.NumberUtils
import unnamed.PayWayDialog
import unnamed.ServiceDialog
import unnamed.SpUtils
import unnamed.saveBmpWithPermissionCheck
import unnamed.onRequestPermissionsResult

/**
 * 充值金额
 */
class ChargeMoneyAct : BaseMvpActivity<ChargePresenter>(), ChargeViewContract {

    //选中的充值的金额
    private var selectedPosition: Int = 0
    /**
     * Stays null until setData runs; the charge button checks it, but the pay-way dialog and the
     * custom-gift calculation dereference it with !!.
     */
    private var mChargeBean: ChargeBean? = null

    /**
     * Holds one of the companion ids and is matched against each Paymemt.id; setData replaces it
     * with the first payment's id when that id is 1, 2 or 3.
     */
    private var payMethod: Int = aliPay  //默认是支付宝


    private var mPayDialog: PayWayDialog? = null
    private lateinit var mMoneyAdapter: MoneyAdapter
    private var mServiceBean: ServiceBean? = null
    private var serviceDialog: ServiceDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_charge_money)
        attachView(this)
        initView()
        initListener()
    }

    /**
     * 初始化
     */
    fun initView() {
        initToolbar(this)
        setTitleText("余额充值")
        mMoneyRecyclerView.layoutManager = GridLayoutManager(this, 3)
        mMoneyRecyclerView.isNestedScrollingEnabled = false
        // Spacing of 10dp for the same three-column count as the layout manager.
        mMoneyRecyclerView.addItemDecoration(GridSpaceDecoration(SizeUtils.dp2px(10f), 3, false))
        mMoneyAdapter = MoneyAdapter(R.layout.item_charge_money, mutableListOf())
        mMoneyRecyclerView.adapter = mMoneyAdapter
        // Fires for the mRootLayout child that convert registers; clearing the text fires
        // MoneyTextWatcher with empty text, which leaves the new selection in place, then the
        // refresh moves the highlight.
        mMoneyAdapter.setOnItemChildClickListener { adapter, view, position ->
            selectedPosition = position
            //清空文本
            mEdtMoney.setText("")
            mMoneyAdapter.notifyDataSetChanged()
        }
        //获取数据
        mPresenter.fetchChargeInfo()
    }

    /**
     * 初始化监听
     */
    fun initListener() {
        mRLPayWay.setOnClickListener {
            showPayWayDialog()
        }
        mEdtMoney.addTextChangedListener(moneyTextWatcher)
        mEdtOrderNumber.addTextChangedListener(orderNumberWatcher)
        // The first tap only fetches; setService then caches the bean and opens the dialog, and
        // later taps reuse the cached bean.
        mTvService.setOnClickListener {
            mServiceBean?.run {
                showServiceDialog()
            } ?: run {
                mPresenter.fetchService()
            }
        }
        mTvCharge.setOnClickListener {
            if (null == mChargeBean) {
                ToastUtils.showShort("信息获取失败，请稍后重试")
                return@setOnClickListener
            }
            val orderNumber = mEdtOrderNumber.text.toString().trim()
            if (StringUtils.isEmpty(orderNumber)) {
                ToastUtils.showShort("转账单号不能为空")
                return@setOnClickListener
            }
            //组装数据
            //充值的金额 赠送的金额
            val params = mutableMapOf<String, Any>()
            val money = mEdtMoney.text.toString().trim()
            if (!StringUtils.isEmpty(money)) {
                //如果有自己输入充值金额的
                params["credit2"] = money.toFloat()
                // A typed amount takes its gift from pay_amount[0], the entry setData leaves out
                // of the grid, as a multiplier: typing 100 with give "0.05" sends credit2 100.0
                // and give 5.0.
                params["give"] = money.toFloat() * (mChargeBean!!.pay_amount[0].give.toFloat())
            } else {
                // Reached when text was typed (selection set to -1) and then erased: the field is
                // empty but no preset is selected.
                if (selectedPosition==-1){
                    ToastUtils.showShort("请选择充值金额")
                    return@setOnClickListener
                }
                // selectedPosition starts at 0, so the first preset counts as chosen until the
                // user types.
                val payAmount = mMoneyAdapter.data[selectedPosition]
                //充值的金额 赠送的金额
                params["credit2"] = payAmount.amount.toFloat()
                params["give"] = payAmount.give.toFloat()
            }
            val mark = mEdtMark.text.toString().trim()
            if (!StringUtils.isEmpty(mark)) {
                params["note"] = mark
            }
            //转账单号
            params["out_trade_no"] = orderNumber
            //支付方式
            val payment = mChargeBean!!.paymemt.filter { it.id == payMethod }
            payment.forEach {
                params["pay_method"] = it.id
                params["pay_name"] = it.name
                if (!StringUtils.isEmpty(it.account)) {
                    params["account"] = it.account
                }
                params["realname"] = it.payee
            }
            //去充值
            mPresenter.submitCharge(params)
        }
    }

    /**
     * 余额输入监听
     */
    inner class MoneyTextWatcher : TextWatcher {
        /**
         * Only non-blank text clears the selection; erasing the text leaves it at -1, so a preset
         * must be tapped again.
         */
        override fun afterTextChanged(s: Editable?) {
            val money = mEdtMoney.text.toString()
            if (!StringUtils.isEmpty(money.trim())) {
                selectedPosition = -1
                mMoneyAdapter.notifyDataSetChanged()
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

    }

    /**
     * Created during construction, before onCreate registers it in initListener.
     */
    private val moneyTextWatcher = MoneyTextWatcher()

    /**
     * 转账单号的监听
     */
    class OrderNumberWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

    }

    private val orderNumberWatcher = OrderNumberWatcher()

    /**
     * Inner so that convert can read the activity's selectedPosition.
     */
    inner class MoneyAdapter(layoutResId: Int, list: MutableList<ChargeBean.PayAmount>) :
        BaseQuickAdapter<ChargeBean.PayAmount, BaseViewHolder>(layoutResId, list) {
        override fun convert(helper: BaseViewHolder?, item: ChargeBean.PayAmount?) {
            helper!!.setText(R.id.mCtView, "${NumberUtils.formatNumber(item!!.amount.toDouble())}元")
            helper.setText(R.id.mGiftView, "赠${NumberUtils.formatNumber(item.give.toDouble())}元")
            // Both labels show only on the item whose adapter position equals selectedPosition.
            helper.setVisible(R.id.mCtView, selectedPosition == helper.adapterPosition)
            helper.setVisible(R.id.mGiftView, selectedPosition == helper.adapterPosition)
            // Makes a tap on the whole item reach the item-child listener set in initView.
            helper.addOnClickListener(R.id.mRootLayout)
            
            if (selectedPosition == helper.adapterPosition) {
                //当前选中的item
                helper.convertView.findViewById<LinearLayout>(R.id.mRootLayout).setBackgroundResource(R.drawable.shape_charge_bg_selected)
            } else {
                //未选中的item
                helper.convertView.findViewById<LinearLayout>(R.id.mRootLayout).setBackgroundResource(R.drawable.shape_charge_bg_normal)
            }
        }
    }

    /**
     * These ids are compared with Paymemt.id in every payment lookup.
     */
    companion object {
        const val aliPay = 1  //支付宝
        const val bankPay = 3 //银行转账
        const val wxPay = 2 //微信

        fun start(context: Context) {
            val intent = Intent(context, ChargeMoneyAct::class.java)
            context.startActivity(intent)
        }
    }

    //显示选择支付方式的dialog
    private fun showPayWayDialog() {
        // The dialog is built once and reused, so the checkmarks set in a handler remain on later
        // showings; before the first pick they follow the layout, not payMethod.
        if (null == mPayDialog) {
            mPayDialog = PayWayDialog(this@ChargeMoneyAct)
            val dialogView = View.inflate(this@ChargeMoneyAct, R.layout.dialog_choose_pay_way, null)
            val aliPayLayout = dialogView.findViewById<RelativeLayout>(R.id.mAliPayLayout)
            val wxPayLayout = dialogView.findViewById<RelativeLayout>(R.id.mWXPayLayout)
            val bankPayLayout = dialogView.findViewById<RelativeLayout>(R.id.mBankPayLayout)
            val mAliChecked = dialogView.findViewById<AppCompatImageView>(R.id.mAliChecked)
            val mWXChecked = dialogView.findViewById<AppCompatImageView>(R.id.mWXChecked)
            val mBankChecked = dialogView.findViewById<AppCompatImageView>(R.id.mBankChecked)
            mPayDialog!!.setContentView(dialogView)
            aliPayLayout.setOnClickListener {
                payMethod = aliPay
                updatePayWayView()
                mAliChecked.visibility = View.VISIBLE
                mWXChecked.visibility = View.GONE
                mBankChecked.visibility = View.GONE
                mPayDialog!!.dismiss()

            }
            wxPayLayout.setOnClickListener {
                payMethod = wxPay
                updatePayWayView()
                mAliChecked.visibility = View.GONE
                mWXChecked.visibility = View.VISIBLE
                mBankChecked.visibility = View.GONE
                mPayDialog!!.dismiss()
            }
            bankPayLayout.setOnClickListener {
                payMethod = bankPay
                updatePayWayView()
                mAliChecked.visibility = View.GONE
                mWXChecked.visibility = View.GONE
                mBankChecked.visibility = View.VISIBLE
                mPayDialog!!.dismiss()
            }
        }
        mPayDialog!!.show()
    }

    /**
     * 更新选择支付方式的视图
     */
    private fun updatePayWayView() {
        // Sets a default label and icon for the method, after which showPaymentInfo may replace
        // the label with the payment's own name.
        when (payMethod) {
            aliPay -> {
                mTvPayWay.text = "支付宝"
                mTvPayWay.setCompoundDrawablesWithIntrinsicBounds(
                    R.mipmap.icon_zfb,
                    0,
                    R.mipmap.arrow_right,
                    0
                )
            }
            wxPay -> {
                mTvPayWay.text = "微信"
                mTvPayWay.setCompoundDrawablesWithIntrinsicBounds(
                    R.mipmap.icon_weixin,
                    0,
                    R.mipmap.arrow_right,
                    0
                )
            }
            bankPay -> {
                mTvPayWay.text = "银行转账"
                mTvPayWay.setCompoundDrawablesWithIntrinsicBounds(
                    R.mipmap.icon_pay_small,
                    0,
                    R.mipmap.arrow_right,
                    0
                )
            }
        }
        //更新选中的支付信息
        mChargeBean!!.paymemt.filter {
            it.id == payMethod
        }.forEach {
            showPaymentInfo(it)
        }
    }


    /**
     * 显示支付信息
     */
    private fun showPaymentInfo(paymemt: ChargeBean.Paymemt) {
        // A blank payee or name keeps the previous text, while the account is always overwritten,
        // even with an empty value.
        if (!StringUtils.isEmpty(paymemt.payee)) {
            mTvName.text = paymemt.payee
        }
        if (!StringUtils.isEmpty(paymemt.name)) {
            mTvPayWay.text = paymemt.name
        }
        mTvAccount.text = paymemt.account
        // display_mode 0 shows the QR section; any other value hides it.
        if (paymemt.display_mode == 0) {
            //显示二维码
            if (!StringUtils.isEmpty(paymemt.qr_code)) {
                ImageLoader.load(this@ChargeMoneyAct, paymemt.qr_code, mIvQrCode)
                mIvQrCode.visibility = View.VISIBLE
                mIvQrCode.setOnClickListener {
                    val thumbs = mutableListOf<ThumbViewInfo>()
                    // Prefixes the stored "pic_prefix" value, or its default, onto a relative path
                    // and writes the result back to qr_code, so later taps find the prefix already
                    // present and do not add it again.
                    if (!StringUtils.isEmpty(paymemt.qr_code)){
                        //拼接字符串
                        if (!paymemt.qr_code.startsWith(SpUtils.getString("pic_prefix", "https://cdn.example/uploads/"))) {
                            paymemt.qr_code=SpUtils.getString("pic_prefix", "https://cdn.example/uploads/") + paymemt.qr_code
                         }
                    }
                    // `it` is the tapped mIvQrCode view.
                    thumbs.add(ImagePreviewHelper.buildThumbInfo(this@ChargeMoneyAct,it,paymemt.qr_code))
                    ImagePreviewHelper.openImagePreview(this@ChargeMoneyAct, thumbs, 0)
                }
            }
            mQrCodeLayout.visibility = View.VISIBLE
        } else {
            mQrCodeLayout.visibility = View.GONE
        }
    }

    private fun showServiceDialog() {
        // Built once from the first service bean; a later setService only reopens this same
        // dialog.
        if (null == serviceDialog) {
            serviceDialog = ServiceDialog.Builder(this@ChargeMoneyAct)
                .setQq(mServiceBean!!.qq)
                .setWechat(mServiceBean!!.wechat)
                .setQrcode(mServiceBean!!.qrcode)
                .setDataLoader(object : DataLoader {
                    override fun loadData(type: Int) {
                        // Goes through the generated permission check; granting leads to saveBmp,
                        // while the rationale and denial results go to the callbacks below.
                        saveBmpWithPermissionCheck()
                    }
                })
                .build()
        }
        if (!serviceDialog!!.isShowing) {
            serviceDialog!!.show()
        }
    }

    override fun setData(bean: ChargeBean) {
        this.mChargeBean = bean
        //金额
        if (bean.pay_amount.isNotEmpty()) {
            // Copies the list and drops the first entry, so [r, 50, 100, 200] shows 50, 100 and
            // 200, while r serves as the typed-amount gift rate; a list with one entry leaves the
            // grid empty.
            val list = bean.pay_amount.toMutableList()
            list.removeAt(0)
            mMoneyAdapter.setNewData(list)
        }
        //支付方式
        if (bean.paymemt.isNotEmpty()) {
            // Only ids 1, 2 and 3 change payMethod; the first payment's details are shown whatever
            // its id.
            when (bean.paymemt[0].id) {
                aliPay -> {
                    payMethod = aliPay
                }
                wxPay -> {
                    payMethod = wxPay
                }
                bankPay -> {
                    payMethod = bankPay
                }
                else -> {
                }
            }
            showPaymentInfo(bean.paymemt[0])
        }
    }

    /**
     * Reached after fetchService, which the service button calls while no bean is cached.
     */
    override fun setService(bean: ServiceBean) {
        this.mServiceBean = bean
        //显示客服数据
        showServiceDialog()
    }

    override fun createPresenter(): ChargePresenter {
        return ChargePresenter()
    }


    override fun showLoading(flag: Boolean, msg: String) {
        if (flag) {
            LoadingManager.getInstance().show(supportFragmentManager, msg)
        } else {
            LoadingManager.getInstance().dismiss()
        }
    }

    override fun showToast(msg: String) {
        // Centers the default toast maker before showing the message.
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
        ToastUtils.showShort(msg)
    }

    override fun showResult(type: Int, msg: String) {
        LoadingManager.getInstance().showResult(type, msg)
    }

    override fun chargeSuccess() {
        //充值成功
        //当前在支付保证金界面支付的
        //还是在自己的充值界面
        val activities = ActivityManager.getInstance().activities
        // Looks at the second-to-last entry in the activity stack to find the screen that opened
        // this one.
        val activity = activities[activities.size - 2].get()
        // Coming from PayDepositAct, finishing returns the user to that payment; otherwise the
        // charge history opens.
        if (activity!!::class.java == PayDepositAct::class.java) {
            //上一个页面是支付保证金界面
            finish()
        } else {
            ActivityRouter.start(ChargeHistoryAct::class.java)
        }
    }

    fun saveBmp() {
        // Saves the service QR code, which the service dialog also displays.
        val url = mServiceBean!!.qrcode
        ImageSaver.saveImage(this, url)
    }

    fun showRationaleForStorage(request: PermissionRequest) {
        showPermissionRationale("保存图片需要存储权限", request)
    }

    fun onStorageDenied() {
        ToastUtils.showLong("存储权限被拒绝，您将无法保存文件")
    }

    fun onStorageNeverAskAgain() {
        ToastUtils.showLong("存储权限不会再次申请")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the generated helper, which calls saveBmp or the denial callbacks.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    private fun showPermissionRationale(content: String, request: PermissionRequest) {
        // Not cancelable, so the user has to choose: allow calls proceed, which continues the
        // request, and deny calls cancel.
        AlertDialog.Builder(this)
            .setPositiveButton("允许") { _, _ -> request.proceed() }
            .setNegativeButton("拒绝") { _, _ -> request.cancel() }
            .setCancelable(false)
            .setMessage(content)
            .show()
    }

}
