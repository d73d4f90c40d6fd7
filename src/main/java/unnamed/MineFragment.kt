/*
 * Runs the member tab. initialize shows the logged-out header and wires the clicks plus an
 * event-bus subscription. refreshData asks the presenter for banners and service info, and for
 * member info only when the stored is_login flag is true. The presenter answers through
 * showMemberInfo, showBanners and setService, which fill the header and order counts, the banner
 * and the cached service data. Entries that need an account go through checkLogin. Saving the
 * service QR code goes through saveBmpWithPermissionCheck, whose rationale, denial and result
 * hooks are the public methods near the end.
 */
package unnamed

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.dalsavia.R
import com.dalsavia.bean.MemberBannerBean
import com.dalsavia.bean.MemberInfoBean
import com.dalsavia.bean.ServiceBean
import com.dalsavia.common.CommonWebActivity
import com.dalsavia.ui.activity.AnnounceListAct
import com.dalsavia.ui.activity.FeedbackAct
import com.dalsavia.ui.activity.HelpListAct
import com.dalsavia.ui.activity.LoginAct
import com.dalsavia.ui.activity.MyAccountAct
import com.dalsavia.ui.activity.MySettingAct
import com.dalsavia.ui.activity.OrderAct
import com.dalsavia.ui.activity.SampleBackAct
import com.dalsavia.ui.activity.TaskDetailAct
import com.ms.banner.Transformer
import com.ms.banner.holder.BannerViewHolder
import com.ms.banner.listener.OnBannerClickListener
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_mine.*
import permissions.dispatcher.PermissionRequest

/**
 * The "我的" tab: member header, member banners, task counts, customer service and the entries to
 * the member screens. Entries that need an account open the login screen while logged out.
 */
class MineFragment : BaseMvpFragment<MemberPresenter>(), MemberView {

    /**
     * Event-bus subscription made in bindListeners and disposed in onDestroyView, so events stop
     * reaching views that are gone.
     */
    private var mDisposable: Disposable? = null

    /**
     * Latest service info from the presenter; null until setService has run once.
     */
    private var mServiceBean: ServiceBean? = null

    /**
     * Dialog built from mServiceBean. It is reset to null whenever new service info arrives, so
     * the next show rebuilds it with the new contacts.
     */
    private var serviceDialog: ServiceDialog? = null

    /** Set when the service row is tapped before the service info has arrived. */
    private var serviceRequested = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun createPresenter(): MemberPresenter {
        return MemberPresenter()
    }

    override fun initialize() {
        initTitleBar(mTitleLayout)
        // Starts from the logged-out header; showMemberInfo overwrites it once member info
        // arrives.
        showLoggedOut()
        bindListeners()
    }

    override fun refreshData() {
        // The three loads are independent, and each answers through its own view callback.
        presenter.loadBanners()
        presenter.loadService()
        loadMember()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mDisposable?.dispose()
    }

    /** Member info needs a token, so a logged-out user only gets the logged-out header. */
    private fun loadMember() {
        if (SpUtils.getBoolean("is_login", false)) {
            presenter.loadMemberInfo()
        } else {
            showLoggedOut()
        }
    }

    private fun bindListeners() {
        // LoginEvent always comes with UserInfoChangedEvent, and LoginStateEvent with LogoutEvent,
        // so one of each pair is enough to reload once.
        mDisposable = RxBus.getDefault().toObservable().subscribe { event ->
            when (event) {
                is UserInfoChangedEvent, is LogoutEvent -> loadMember()
                is AvatarUrlEvent -> ImageLoader.loadAvatar(context, event.url, mIvAvatar)
                else -> {}
            }
        }
        // When already logged in, tapping the header does nothing beyond the check.
        mHeaderLayout.setOnClickListener { checkLogin() }
        mTvOrderAll.setOnClickListener { openOrders(0) }
        // The positions index OrderAct's tabs: 全部, 待交付, 待审核, 已通过, 已拒绝.
        mTvWaitComplete.setOnClickListener { openOrders(1) }
        mTvWaitCheck.setOnClickListener { openOrders(2) }
        mTvPassed.setOnClickListener { openOrders(3) }
        mTvRefused.setOnClickListener { openOrders(4) }
        // Account, sample return, feedback, settings and the order tabs require login;
        // announcements and help open without it.
        mTvMyAccount.setOnClickListener {
            if (checkLogin()) MyAccountAct.start(context)
        }
        mTvSampleBack.setOnClickListener {
            if (checkLogin()) SampleBackAct.start(context)
        }
        mTvAnnounce.setOnClickListener { AnnounceListAct.start(context) }
        mTvHelp.setOnClickListener { HelpListAct.launch(context) }
        mTvFeedback.setOnClickListener {
            if (checkLogin()) FeedbackAct.start(context)
        }
        mTvService.setOnClickListener {
            // Without service info yet, the tap is remembered and the info reloaded, and
            // setService then opens the dialog.
            if (mServiceBean != null) {
                showServiceDialog()
            } else {
                serviceRequested = true
                presenter.loadService()
            }
        }
        mTvSetting.setOnClickListener {
            if (checkLogin()) MySettingAct.start(context)
        }
    }

    private fun openOrders(position: Int) {
        if (checkLogin()) OrderAct.start(context, position)
    }

    // Returns the stored login flag and, when false, opens the login screen.
    private fun checkLogin(): Boolean {
        val isLogin = SpUtils.getBoolean("is_login", false)
        if (!isLogin) {
            ActivityRouter.start(LoginAct::class.java)
        }
        return isLogin
    }

    /**
     * Resets the avatar, phone, level, credit and the order labels without counts. Banner and
     * service data are left as they are.
     */
    private fun showLoggedOut() {
        mIvAvatar.setImageResource(R.mipmap.icon_def_avatar)
        mTvMobile.text = "登录/注册"
        mTvLevel.text = ""
        mTvCredit.text = ""
        mTvWaitComplete.text = "待交付"
        mTvWaitCheck.text = "待审核"
        mTvPassed.text = "已通过"
        mTvRefused.text = "已拒绝"
    }

    override fun showMemberInfo(info: MemberInfoBean) {
        // An empty avatar uses the default image instead of loading an empty address.
        if (StringUtils.isEmpty(info.avatar)) {
            mIvAvatar.setImageResource(R.mipmap.icon_def_avatar)
        } else {
            ImageLoader.loadAvatar(context, info.avatar, mIvAvatar)
        }
        mTvMobile.text = PhoneMasker.maskPhone(info.mobile)
        // E.g. level 2 shows "VIP2".
        mTvLevel.text = "VIP${info.level}"
        mTvCredit.text = "积分：${info.credit1}"
        val count = info.task_count
        // Counts follow the labels that showLoggedOut sets, e.g. a waiting_complete of 3 shows
        // "待交付 3".
        mTvWaitComplete.text = "待交付 ${count.waiting_complete}"
        mTvWaitCheck.text = "待审核 ${count.waiting_check}"
        mTvPassed.text = "已通过 ${count.passed_check}"
        mTvRefused.text = "已拒绝 ${count.refuse_check}"
    }

    override fun showBanners(banners: MutableList<MemberBannerBean>) {
        // An empty list only hides the banner. setPages and start are not called.
        if (banners.isEmpty()) {
            mBanner.visibility = View.GONE
            return
        }
        mBanner.visibility = View.VISIBLE
        mBanner.apply {
            setBannerStyle(6)
            setPages(banners, MemberBannerHolder())
            setBannerAnimation(Transformer.Default)
            setAutoPlay(true)
            // Auto-play moves to the next page every 3000 ms.
            setDelayTime(3000)
            setIndicatorGravity(6)
            // Way 1 opens the target as a web page, way 3 as a task id, as on the home banner.
            setOnBannerClickListener(OnBannerClickListener { list, i ->
                val banner = list[i] as MemberBannerBean
                // A banner without a target does nothing on click.
                if (StringUtils.isEmpty(banner.redirect_target)) {
                    return@OnBannerClickListener
                }
                // Other redirect_way values are ignored.
                when (banner.redirect_way) {
                    1 -> CommonWebActivity.start(
                        this@MineFragment.context, banner.redirect_target, banner.title
                    )
                    // The target string is parsed as the task id.
                    3 -> TaskDetailAct.start(this@MineFragment.context, banner.redirect_target.toInt())
                }
            })
        }
        // Called after every non-empty list, so each refresh restarts the banner with the new
        // pages.
        mBanner.start()
    }

    override fun setService(data: ServiceBean) {
        mServiceBean = data
        // Drops the cached dialog so that the next show builds it with the new contacts.
        serviceDialog = null
        // The dialog only opens when a tap was waiting for this data; a routine refresh just
        // stores it.
        if (serviceRequested) {
            serviceRequested = false
            showServiceDialog()
        }
    }

    private fun showServiceDialog() {
        val bean = mServiceBean ?: return
        // Built once per service info and reused on later taps.
        if (serviceDialog == null) {
            serviceDialog = ServiceDialog.Builder(context)
                .setQq(bean.qq)
                .setWechat(bean.wechat)
                .setQrcode(bean.qrcode)
                .setDataLoader(object : DataLoader {
                    override fun loadData(type: Int) {
                        // Any code from the dialog starts the permission-checked save; type is not
                        // looked at.
                        saveBmpWithPermissionCheck()
                    }
                })
                .build()
        }
        // An already visible dialog is not shown again.
        if (!serviceDialog!!.isShowing) {
            serviceDialog!!.show()
        }
    }

    /** Saves the customer service QR code to the gallery (MinePermission.kt calls it once granted). */
    fun saveQrCode() {
        // Before service info has arrived there is nothing to save.
        val bean = mServiceBean ?: return
        ImageSaver.saveImage(context, bean.qrcode)
    }

    fun requestStoragePermission(request: PermissionRequest) {
        // Rationale prompt. 允许 continues the permission request and 拒绝 cancels it; it cannot be
        // dismissed otherwise.
        AlertDialog.Builder(context)
            .setPositiveButton("允许") { _, _ -> request.proceed() }
            .setNegativeButton("拒绝") { _, _ -> request.cancel() }
            .setCancelable(false)
            .setMessage("保存图片需要存储权限")
            .show()
    }

    fun showStorageDeniedToast() {
        ToastUtils.showLong("存储权限被拒绝，您将无法保存文件")
    }

    fun showStorageNoRetryToast() {
        ToastUtils.showLong("存储权限不会再次申请")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Also hands the grant results to the two-argument onRequestPermissionsResult, which the
        // permission-checked save uses.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun showLoading(isShow: Boolean) {
        if (isShow) {
            // Uses the shared LoadingManager dialog over the top activity, with no message and
            // only the spinner.
            LoadingManager.getInstance().show(childFragmentManager, "")
        } else {
            LoadingManager.getInstance().dismiss()
        }
    }

    override fun showToast(msg: String) {
        // Changes the shared default toast maker, so later default toasts are centred as well.
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, 0, 0)
        ToastUtils.showShort(msg)
    }

    /** One page of the member banner: the thumb in banner_item's image. */
    private class MemberBannerHolder : BannerViewHolder<MemberBannerBean> {
        /**
         * Set in createView and read by onBind for the same page view.
         */
        private var bannerImage: AppCompatImageView? = null

        override fun createView(context: Context?): View {
            val view = View.inflate(context, R.layout.banner_item, null)
            bannerImage = view.findViewById(R.id.iv)
            return view
        }

        override fun onBind(context: Context?, position: Int, data: MemberBannerBean?) {
            // A null data item passes a null thumb to ImageLoader.
            ImageLoader.load(context, data?.thumb, bannerImage)
        }
    }
}
