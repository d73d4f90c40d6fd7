/*
 * Shows the invite page: the user's invitation code with a copy action, and a pager of posters
 * that can be shared to QQ, WeChat or WeChat Moments. initData wires the views and tunes the
 * layout to the screen size, lazyLoad asks the presenter for posters, and showPosters fills the
 * pager with one PosterFragment per poster. To share, a poster-plus-QR bitmap is built off the
 * main thread and cached by page index in bitmapCache. pendingPlatform lets a platform tapped
 * before that bitmap exists be shared once the bitmap arrives. Storage permission uses a
 * permissions.dispatcher PermissionRequest that a dialog proceeds or cancels.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.ruffian.library.widget.RFrameLayout
import com.ruffian.library.widget.RTextView
import com.dalsavia.R
import com.dalsavia.bean.PosterBean
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import permissions.dispatcher.PermissionRequest

class InviteFragment : BaseMvpFragment<PosterPresenter>(), PosterView {
    /**
     * Created on the first setupPager call and reused afterwards; null until posters arrive.
     */
    private var pagerAdapter: PosterPagerAdapter? = null
    /**
     * Kept so onDestroyView can dispose the invite-code subscription.
     */
    private var inviteCodeSubscription: Disposable? = null
    /**
     * Poster data in pager order; an index here matches the index into fragments and the key into
     * bitmapCache.
     */
    private val posters = mutableListOf<PosterBean>()
    /**
     * Pager pages; the adapter reads this list directly for both its count and its items.
     */
    private val fragments = mutableListOf<Fragment>()
    /**
     * Merged share bitmaps keyed by pager position, written on the main thread by
     * prepareShareImage and read by the share-dialog buttons.
     */
    private val bitmapCache = mutableMapOf<Int, Bitmap>()

    /** The platform tapped before its poster was ready; it is shared once the poster is built. */
    private var pendingPlatform: Int? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_invite
    }

    override fun initData() {
        initViews(requireView())

        hideBackButton()
        setTitle("邀请好友")


        // This runs before the login check, so the copy button and invite-code subscription exist
        // even for a logged-out user; layout tuning and the share button are set up only after
        // login.
        setupCopyAndPoster()

        if (!SpUtils.getBoolean("is_login", false)) {
            return
        }
        val personalInfo = UserCache.getUserInfo()
        // The cached code is shown at once; a later InvitationCodeEvent overwrites it.
        if (personalInfo != null && !StringUtils.isEmpty(personalInfo.invitation_code)) {
            requireView().findViewById<TextView>(ViewIds.mTvInviteCode).text = personalInfo.invitation_code
        }
        val copyLayoutParams = requireView().findViewById<LinearLayout>(ViewIds.mCopyLayout).layoutParams as LinearLayout.LayoutParams
        val posterLayoutParams = requireView().findViewById<RFrameLayout>(ViewIds.mPosterLayout).layoutParams as LinearLayout.LayoutParams
        // Worked sizes: 720x1280 gets a 128 px top margin and a 640 px poster area, 1080x1920 gets
        // 249 and 960, 1080x2160 gets 345 and 1080. Branches are tried in order, so 1440x2560
        // takes the third, while sizes matching none, such as 900x1600, keep the layout's own
        // values.
        if (ScreenUtils.getScreenWidth() <= 720 && ScreenUtils.getScreenHeight() <= 1280) {
            //720 * 1280
            copyLayoutParams.topMargin = (0.1 * ScreenUtils.getScreenHeight()).toInt()
            requireView().findViewById<LinearLayout>(ViewIds.mCopyLayout).layoutParams = copyLayoutParams
            posterLayoutParams.height = (0.5 * ScreenUtils.getScreenHeight()).toInt()
            requireView().findViewById<RFrameLayout>(ViewIds.mPosterLayout).layoutParams = posterLayoutParams
        } else if (ScreenUtils.getScreenWidth() == 1080 && ScreenUtils.getScreenHeight() == 1920) {
            //1080 * 1920
            copyLayoutParams.topMargin = (0.13 * ScreenUtils.getScreenHeight()).toInt()
            requireView().findViewById<LinearLayout>(ViewIds.mCopyLayout).layoutParams = copyLayoutParams
            posterLayoutParams.height = (0.5 * ScreenUtils.getScreenHeight()).toInt()
            requireView().findViewById<RFrameLayout>(ViewIds.mPosterLayout).layoutParams = posterLayoutParams
        } else if (ScreenUtils.getScreenWidth() >= 1080 && ScreenUtils.getScreenHeight() >= 2160) {
            //1080 * 2160
            copyLayoutParams.topMargin = (0.16 * ScreenUtils.getScreenHeight()).toInt()
            requireView().findViewById<LinearLayout>(ViewIds.mCopyLayout).layoutParams = copyLayoutParams
            posterLayoutParams.height = (0.5 * ScreenUtils.getScreenHeight()).toInt()
            requireView().findViewById<RFrameLayout>(ViewIds.mPosterLayout).layoutParams = posterLayoutParams
        }

        // Float division keeps the fraction: 1920 over 1080 gives about 1.78, where integer
        // division would give 1.
        val screenRatio = ScreenUtils.getScreenHeight() / ScreenUtils.getScreenWidth().toFloat()

        val pagerLayoutParams = requireView().findViewById<ViewPager>(ViewIds.mViewPager).layoutParams as LinearLayout.LayoutParams
        // Taller screens get wider side margins: with ratio 1.78 and 50dp being 150 px at density
        // 3, each margin is 266 px.
        pagerLayoutParams.marginStart = (screenRatio * SizeUtils.dp2px(50f)).toInt()
        pagerLayoutParams.marginEnd = (screenRatio * SizeUtils.dp2px(50f)).toInt()
        requireView().findViewById<ViewPager>(ViewIds.mViewPager).layoutParams = pagerLayoutParams

        requireView().findViewById<ViewPager>(ViewIds.mViewPager).setPageTransformer(false, DepthPageTransformer())

        // Sharing needs at least one loaded poster; without one only a toast is shown.
        requireView().findViewById<RTextView>(ViewIds.mTvShare).setOnClickListener { v: View? ->
            if (posters.isEmpty()) {
                ToastUtils.showShort("海报加载失败，请稍后重试")
                return@setOnClickListener
            }
            saveBmpWithPermissionCheck()
        }


    }


    /**
     * LazyLoadFragment calls this once the view exists and the page is visible, so posters are
     * requested at most once per view.
     */
    override fun lazyLoad() {
        PageStatistics.onPageVisible()
        presenter.loadPosters()
    }

    /**
     * Needs the fragment's view, so it is called from initData after the view exists.
     */
    private fun setupCopyAndPoster() {
        // Disposed in onDestroyView; a InvitationCodeEvent arriving after that would hit requireView with
        // no view.
        inviteCodeSubscription = RxBus.getDefault().toObservable().subscribe { event: Any? ->
            if (event is InvitationCodeEvent) {
                requireView().findViewById<TextView>(ViewIds.mTvInviteCode).text = event.code
            }
        }
        requireView().findViewById<TextView>(ViewIds.mTvCopy).setOnClickListener {
            // Copying is skipped until a code has been shown, either from the cache or from a
            // InvitationCodeEvent event.
            if (StringUtils.isEmpty(requireView().findViewById<TextView>(ViewIds.mTvInviteCode).text.toString())) {
                return@setOnClickListener
            }
            // The displayed text is copied rather than the cached code, so the latest
            // InvitationCodeEvent value wins.
            ClipboardUtil.getInstance().copy("", requireView().findViewById<TextView>(ViewIds.mTvInviteCode).text.toString())
            ToastUtils.showLong("已复制到剪切板")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (inviteCodeSubscription != null && !inviteCodeSubscription!!.isDisposed) {
            inviteCodeSubscription!!.dispose()
        }
    }

    /**
     * Only a toast is shown on denial; nothing retries the request.
     */
    fun onStoragePermissionDenied() {
        ToastUtils.showLong("存储权限被拒绝，您将无法保存文件")
    }

    fun onStoragePermissionNeverAsk() {
        ToastUtils.showLong("存储权限不会再次申请")
    }

    /**
     * true shows the shared loading indicator with an empty message, false dismisses it.
     */
    override fun showLoading(b: Boolean) {
        if (b) {
            LoadingManager.getInstance().show(requireContext(), "")
        } else {
            LoadingManager.getInstance().dismiss()
        }
    }

    override fun showToast(msg: String) {
        // Gravity is set on ToastUtils' shared default maker, so later toasts shown through it are
        // centered too.
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
        ToastUtils.showShort(msg)
    }

    /**
     * Opens the share dialog for whichever page is current at this moment.
     */
    fun onShareClick() {
        showShareDialog()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setupPager() {
        // The adapter reads fragments live, so later calls only need notifyDataSetChanged to pick
        // up a changed page count.
        if (pagerAdapter == null) {
            pagerAdapter = PosterPagerAdapter()

            requireView().findViewById<ViewPager>(ViewIds.mViewPager).adapter  = pagerAdapter
        } else {
            pagerAdapter!!.notifyDataSetChanged()
        }
    }

    private fun showShareDialog() {
        // The bitmap is built asynchronously, so the first tap on a platform may find no cache
        // entry yet; that platform is then shared to when the bitmap arrives.
        val position = requireView().findViewById<ViewPager>(ViewIds.mViewPager).currentItem
        // The bitmap build starts before the dialog appears, so it may be ready by the time a
        // platform is tapped.
        prepareShareImage(position)
        val dialog = PayWayDialog(requireContext())
        val view = View.inflate(requireContext(), R.layout.dialog_share, null)
        val mTvClose = view.findViewById<TextView>(R.id.mTvClose)
        val mTvQQ = view.findViewById<TextView>(R.id.mTvQQ)
        val mTvWeChat = view.findViewById<TextView>(R.id.mTvWeChat)
        val mTvMoment = view.findViewById<TextView>(R.id.mTvMoment)
        // Closing only dismisses the dialog; the build started above keeps running and its result
        // still lands in bitmapCache.
        mTvClose.setOnClickListener(DismissClickListener(dialog))
        mTvQQ.setOnClickListener {
            // The page prepared when the dialog opened is the one shared.
            val bitmap = bitmapCache[position]
            if (bitmap != null) {
                shareToPlatform(0, bitmap)
            } else pendingPlatform = 0
            dialog.dismiss()
        }
        mTvWeChat.setOnClickListener {
            val bitmap = bitmapCache[position]
            if (bitmap != null) {
                shareToPlatform(1, bitmap)
            } else pendingPlatform = 1
            dialog.dismiss()
        }
        mTvMoment.setOnClickListener {
            val bitmap = bitmapCache[position]
            if (bitmap != null) {
                shareToPlatform(2, bitmap)
            } else pendingPlatform = 2
            dialog.dismiss()
        }
        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * Dismisses its dialog on any click; used for the close button.
     */
    private class DismissClickListener(private val dialog: PayWayDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * Reports the share outcome with toasts; the start event is ignored.
     */
    private class ShareResultListener : UMShareListener {
        override fun onStart(share_media: SHARE_MEDIA) {}
        override fun onResult(share_media: SHARE_MEDIA) {
            ToastUtils.showLong("分享成功")
        }

        override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
            ToastUtils.showLong("分享失败")
        }

        override fun onCancel(share_media: SHARE_MEDIA) {
            ToastUtils.showLong("分享取消")
        }
    }


    override fun createPresenter(): PosterPresenter {
        return PosterPresenter()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // After the base handling, the two-argument overload handles the storage request started
        // by saveBmpWithPermissionCheck.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    fun requestStoragePermission(request: PermissionRequest) {
        // Explains the need for storage first; the request goes on only through the dialog's
        // buttons.
        showPermissionDialog("需要存储权限", request)
    }

    private fun showPermissionDialog(message: String, request: PermissionRequest) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setPositiveButton("允许", PermissionProceedListener(request))
        builder.setNegativeButton("拒绝", PermissionCancelListener(request))
        // Not cancelable, so the dialog can only be left by a button, which proceeds or cancels
        // the request.
        builder.setCancelable(false)
        builder.setMessage(message)
        builder.show()
    }

    private class PermissionProceedListener(private val request: PermissionRequest) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            request.proceed()
        }
    }

    private class PermissionCancelListener(private val request: PermissionRequest) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            request.cancel()
        }
    }

    /**
     * Pages come straight from fragments, so the count follows that list.
     */
    private inner class PosterPagerAdapter : FragmentPagerAdapter(childFragmentManager) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

    /**
     * Each poster's thumb becomes one PosterFragment; the adapter is then attached or refreshed.
     */
    override fun showPosters(posterList: List<PosterBean>) {
        posters.clear()
        posters.addAll(posterList)
        for (poster in posterList) {
            fragments.add(PosterFragment.newInstance(poster.thumb))
        }
        setupPager()
    }

    private fun prepareShareImage(position: Int) {
        // No build starts when this page already has a cached bitmap or no user info is available.
        if (bitmapCache.isEmpty() || bitmapCache[position] == null) {
            val personalInfo = UserCache.getUserInfo()
            if (personalInfo != null) {
                val url = "https://www.invite-poster.example/invite.html?code=" + personalInfo.invitation_code
                // qrBitmap may be null, and ShareBitmapMapper then throws on the io thread; that,
                // a failed image load or a detached fragment is reported as a failed share.
                val qrBitmap: Bitmap? = QrCodeUtils.createQrCode(url, SizeUtils.dp2px(50f), SizeUtils.dp2px(50f), null)
                // Glide's submit().get() blocks until the image loads, which is why the chain
                // subscribes on the io scheduler and delivers on the main thread.
                Observable.just(posters[position].thumb).map {
                    Glide.with(requireContext())
                        .asBitmap()
                        .load(it)
                        .submit()
                        .get()
                }
                    .map(ShareBitmapMapper(qrBitmap))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { bitmap ->
                        bitmapCache[position] = bitmap
                        // The cache entry is written first, so later dialogs on this page share
                        // directly; the pending platform is shared only while the fragment is
                        // still added, and is cleared either way.
                        pendingPlatform?.let { if (isAdded) shareToPlatform(it, bitmap) }
                        pendingPlatform = null
                    }, Consumer {
                        // Clearing here keeps a bitmap built later from sharing to a platform
                        // tapped before this failure.
                        pendingPlatform = null
                        ToastUtils.showLong("分享失败")
                    })
            }
        }
    }

    /**
     * Combines each loaded poster with the QR bitmap captured when that build started.
     */
    private class ShareBitmapMapper(private val mBitmapQrCode: Bitmap?) : Function<Bitmap, Bitmap> {
        override fun apply(rawBitmap: Bitmap): Bitmap {
            return ImageSaver.mergeBitmaps(rawBitmap, mBitmapQrCode!!)
        }
    }

    /**
     * position is a platform code, not a pager page: 0 is QQ, 1 is WeChat, and 2 or any other
     * value is Moments.
     */
    private fun shareToPlatform(position: Int, bitmap: Bitmap) {
        val image = UMImage(requireContext(), bitmap)
        val platform: SHARE_MEDIA
        when (position) {
            0 -> platform = SHARE_MEDIA.QQ
            1 -> platform = SHARE_MEDIA.WEIXIN
            else -> platform = SHARE_MEDIA.WEIXIN_CIRCLE
        }
        ShareAction(requireContext())
                .setPlatform(platform)
                .withMedia(image)
                .setCallback(ShareResultListener())
                .share()
    }

    companion object {
        fun newInstance(): InviteFragment {
            return InviteFragment()
        }
    }
}
