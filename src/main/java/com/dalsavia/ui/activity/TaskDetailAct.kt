/*
 * Shows one task's detail screen and lets the user accept the task or, once it is accepted, upload
 * pictures and a video as the result. onCreate attaches the ShowUploadPresenter view, restores a
 * pending camera file, loads the detail by the "id" extra and subscribes to RxBus so that a
 * TaskRefreshEvent reloads it. setData fills the header, stats, HTML body, tag chips and a
 * three-column media grid, then sets the action button's label, enabled flag and alpha from the
 * task status. The grid's PvAdapter holds type-3 media tiles plus type-1 and type-2 upload tiles;
 * gallery and camera results return through onActivityResult, which inserts media and adds or
 * removes the upload tiles. Pressing the button opens sample details, starts the accept-and-pay
 * flow, or checks the grid and hands its media to the presenter.
 */
package com.dalsavia.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalrilio.previewpvlib.enitity.ThumbViewInfo
import com.makeramen.roundedimageview.RoundedImageView
import com.ruffian.library.widget.RLinearLayout
import com.ruffian.library.widget.RTextView
import com.dalsavia.R
import com.dalsavia.base.BaseMvpActivity
import com.dalsavia.bean.MultipleItem
import com.dalsavia.bean.ShowDetailBean
import com.dalsavia.bean.TaskConfirmBean

import java.io.File

import kotlinx.android.synthetic.main.activity_got_task_detail.*

import unnamed.ConfirmDialog
import unnamed.DataLoader
import unnamed.GalleryHelper
import unnamed.GridSpaceDecoration
import unnamed.ImageLoader
import unnamed.ImagePreviewHelper
import unnamed.LoadingManager
import unnamed.NotchUtil
import unnamed.PayWayDialog
import unnamed.SpUtils
import unnamed.RxBus
import unnamed.ShowUploadPresenter
import unnamed.TaskConfirmView
import unnamed.TaskRefreshEvent
import unnamed.UserCache
import unnamed.VideoFrameExtractor
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import permissions.dispatcher.PermissionRequest
import unnamed.onRequestPermissionsResult
import unnamed.showCameraCaptureWithPermissionCheck
import unnamed.showCameraVideoWithPermissionCheck

class TaskDetailAct : BaseMvpActivity<ShowUploadPresenter>(), TaskConfirmView {

    /**
     * RxBus subscription made in initListener and disposed in onDestroy.
     */
    private lateinit var disposable: Disposable

    companion object {
        /**
         * Puts the task id under the "id" extra. Every later read of that extra falls back to 0,
         * so a launch without it passes 0 to the presenter.
         */
        fun start(context: Context, id: Int) {
            val intent = Intent(context, TaskDetailAct::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    /**
     * The file the still camera writes to. showCameraCapture sets it, the 101 result reads it and
     * clears it, and it is saved across activity recreation.
     */
    private var cameraFile: File? = null
    /**
     * Created in initView. setData and every result handler use it, so initView must run before
     * them.
     */
    private lateinit var pvAdapter: PvAdapter

    fun initListener() {
        // Receives every event on the default bus and ignores all but TaskRefreshEvent, which
        // reloads the same task id.
        disposable = RxBus.getDefault().toObservable().subscribe(Consumer<Any> {
            if (it is TaskRefreshEvent) {
                mPresenter.loadShowDetail(intent.getIntExtra("id", 0))
            }
        })
    }

    fun initView() {
        setTitleText("秀场详情")

        mRecyclerView.isNestedScrollingEnabled = false
        // Three columns with 12dp gaps between tiles.
        mRecyclerView.layoutManager = GridLayoutManager(this, 3)
        mRecyclerView.addItemDecoration(
            GridSpaceDecoration(
                SizeUtils.dp2px(12.0f),
                3,
                false
            )
        )
        pvAdapter = PvAdapter(mutableListOf())
        mRecyclerView.adapter = pvAdapter

        // Loads the detail for the task id the screen was launched with.
        mPresenter.loadShowDetail(intent.getIntExtra("id", 0))
    }

    /**
     * Fills the whole screen from one detail bean. It can run again on the same activity after a
     * refresh, so the tag layout is cleared and the grid list is replaced rather than appended to.
     * A field that is empty leaves its view as it was.
     */
    @SuppressLint("SetTextI18n")
    override fun setData(showDetailBean: ShowDetailBean) {
        ImageLoader.load(this, showDetailBean.thumb, mIvHeaderView)

        if (!StringUtils.isEmpty(showDetailBean.title)) {
            mTvTitle.text = showDetailBean.title
        }
        mTvPayMoney.text = showDetailBean.unit_price
        mTvComplete.text = "${showDetailBean.finish_num}个"
        // Remaining slots are ticket_num minus join_num: 10 tickets with 3 joined shows 7个.
        mTvLeft.text = "${showDetailBean.ticket_num - showDetailBean.join_num}个"
        // The pass rate is the share of tickets not refused, shown as a raw float with no
        // rounding: refuse_num 1 of ticket_num 4 gives (1 - 0.25) * 100 = 75.0%.
        mTvPass.text = "${(1 - showDetailBean.refuse_num.toFloat() / showDetailBean.ticket_num) * 100}%"
        mTvLimit.text = "${showDetailBean.limit_time}天"
        mTvApprove.text = "${showDetailBean.margin}元"

        if (!StringUtils.isEmpty(showDetailBean.detail)) {
            mWebContent.isVerticalScrollBarEnabled = false
            mWebContent.isHorizontalScrollBarEnabled = false
            mWebContent.settings.loadWithOverviewMode = true
            // The HTML body is loaded and the web view shown only when detail is non-empty.
            mWebContent.loadData(showDetailBean.detail, "text/html", "utf-8")
            mWebContent.visibility = View.VISIBLE
        }

        if (!StringUtils.isEmpty(showDetailBean.tag)) {
            // Comma-separated tags become one chip each, so "a,b" gives two chips. The layout is
            // cleared first so a reload does not stack chips.
            val split = showDetailBean.tag.split(",")
            mTagLayout.removeAllViews()
            for (s in split) {
                val tag = View.inflate(this, R.layout.item_tag, null)
                val mTvLevel = tag.findViewById<RTextView>(R.id.mTvLevel)
                mTvLevel.text = s
                mTagLayout.addView(tag)
            }
        }

        val allList: MutableList<MultipleItem> = mutableListOf()
        val picList: MutableList<MultipleItem> = mutableListOf()
        val videoList: MutableList<MultipleItem> = mutableListOf()

        // Parses thumbs as a bracketed list by text, with no JSON parser. Brackets are dropped,
        // the rest is split on commas, and each piece loses spaces, double quotes and backslashes.
        // For example, ["a.jpg", "b.jpg"] yields a.jpg and b.jpg. The literal "[]" and strings
        // without both brackets are skipped.
        if (!StringUtils.isEmpty(showDetailBean.thumbs) && showDetailBean.thumbs != "[]" && showDetailBean.thumbs.contains("[") && showDetailBean.thumbs.contains("]")) {
            var thumbs = showDetailBean.thumbs.replace("[", "").replace("]", "")
            val thumbArray = thumbs.split(",")
            for (rawThumb in thumbArray) {
                var s = rawThumb.replace(" ", "")
                val item = MultipleItem(3)
                if (s.contains("\"")) {
                    s = s.replace("\"", "")
                }
                if (s.contains("\\")) {
                    s = s.replace("\\", "")
                }
                if (!StringUtils.isEmpty(s)) {
                    // A value that does not start with the stored pic_prefix setting (or its
                    // built-in default) gets that prefix put in front. An absolute url under a
                    // different prefix is therefore still prefixed.
                    if (!s.startsWith(SpUtils.getString("pic_prefix", "https://cdn.example/uploads/"))) {
                        s = "${SpUtils.getString("pic_prefix", "https://cdn.example/uploads/")}$s"
                    }
                }

                // Every piece becomes a type-3 media tile. A piece that is empty after stripping
                // is still added, with an empty url.
                item.url = s
                picList.add(item)
            }
            allList.addAll(picList)
        }

        // videos is taken as one address, not a list. Only brackets are removed, so "[v.mp4]"
        // becomes v.mp4 and then gets the prefix; any quotes or commas stay in the url.
        if (!StringUtils.isEmpty(showDetailBean.videos)) {
            var videos = showDetailBean.videos
            if (videos.contains("[") && videos.contains("]")) {
                videos = videos.replace("[", "").replace("]", "")
            }
            if (!StringUtils.isEmpty(videos)) {
                val item = MultipleItem(3)
                item.url = if (!videos.startsWith(SpUtils.getString("pic_prefix", "https://cdn.example/uploads/"))) {
                    "${SpUtils.getString("pic_prefix", "https://cdn.example/uploads/")}$videos"
                } else {
                    videos
                }
                if (!StringUtils.isEmpty(showDetailBean.videos_thumb)) {
                    if (!showDetailBean.videos_thumb.startsWith(SpUtils.getString("pic_prefix", "https://cdn.example/uploads/"))) {
                        // The prefixed cover is written back into the bean itself. The startsWith
                        // check stops a second pass from prefixing it twice.
                        showDetailBean.videos_thumb = "${SpUtils.getString("pic_prefix", "https://cdn.example/uploads/")}${showDetailBean.videos_thumb}"
                    }
                    item.cover = showDetailBean.videos_thumb
                }
                videoList.add(item)
                // Pictures come first and the single video last, which is the order the grid
                // shows.
                allList.addAll(videoList)
            }
        }
        // An empty result leaves the adapter's earlier list in place instead of clearing it.
        if (!allList.isNullOrEmpty()) {
            pvAdapter.setNewData(allList)
            mPicLayout.visibility = View.VISIBLE
        }

        // A null status matches none of the numbered cases below and hides the media section, even
        // though it may have just been shown above. The same null selects the accept path in
        // acceptTask.
        if (showDetailBean.status == null) {
            mPicLayout.visibility = View.GONE
        }

        // Each status sets the button label, enabled flag and alpha, and disabled states use 0.25
        // alpha. Only 3 and 6 turn the grid into an editable upload area with delete icons and
        // upload tiles. With 5 and 9, the click handler goes to the sample screen.
        when (showDetailBean.status) {
            1 -> {
                mTvGet.text = "等待商家寄送样品"
                mTvGet.isEnabled = false
                mTvGet.alpha = 0.25f
            }
            2 -> {
                mTvGet.text = "等待您确认收到样品"
                mTvGet.isEnabled = false
                mTvGet.alpha = 0.25f
            }
            3 -> {
                val doneTime = "剩余${showDetailBean.final_completion_time}"
                val completeTxt = "成果交付 $doneTime"
                val ssb = SpannableStringBuilder(completeTxt)
                // The first four characters (the label) get 18sp and the remaining-time part gets
                // 13sp; the space between keeps the default size. With final_completion_time "2天",
                // doneTime is 剩余2天 (4 characters), completeTxt has 9 characters, and the small
                // span covers 5 to 9.
                ssb.setSpan(AbsoluteSizeSpan(18, true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                ssb.setSpan(AbsoluteSizeSpan(13, true), completeTxt.length - doneTime.length, 
                    completeTxt.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                mTvGet.text = ssb
                mTvGet.isEnabled = true
                mTvGet.alpha = 1f
                pvAdapter.setShowDelete(true)
                // Upload tiles are appended after setShowDelete, so they sit behind the media
                // loaded above.
                addTypeItems(showDetailBean.type, picList, videoList)
                mPicLayout.visibility = View.VISIBLE
            }
            4 -> {
                mTvGet.text = "任务已交付"
                mTvGet.isEnabled = false
                mTvGet.alpha = 0.25f
            }
            5 -> {
                mTvGet.text = "返回样品"
                mTvGet.isEnabled = true
                mTvGet.alpha = 1f
            }
            6 -> {
                // Uses the same layout as status 3 but with the resubmit label and the rejection
                // reason box. It does not touch the button's enabled flag or alpha, which keep
                // their earlier values.
                val doneTime = "剩余${showDetailBean.final_completion_time}"
                val completeTxt = "重新交付 $doneTime"
                val ssb = SpannableStringBuilder(completeTxt)
                ssb.setSpan(AbsoluteSizeSpan(18, true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                ssb.setSpan(AbsoluteSizeSpan(13, true), completeTxt.length - doneTime.length, completeTxt.length
                    , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                mTvGet.text = ssb
                pvAdapter.setShowDelete(true)
                addTypeItems(showDetailBean.type, picList, videoList)
                mCheckLayout.visibility = View.VISIBLE
                mTvCheckContent.text = "拒绝原因：${showDetailBean.check_text_content}"
                mPicLayout.visibility = View.VISIBLE
            }
            7 -> {
                mTvGet.text = "已返回样品"
                mTvGet.isEnabled = false
                mTvGet.alpha = 0.25f
            }
            8 -> {
                mTvGet.text = "任务已完成"
                mTvGet.isEnabled = false
                mTvGet.alpha = 0.25f
            }
            9 -> {
                mTvGet.text = "返回样品"
                mTvGet.isEnabled = true
                mTvGet.alpha = 1f
            }
            10 -> {
                mTvGet.text = "任务已取消"
                mTvGet.isEnabled = false
                mTvGet.alpha = 0.25f
            }
            else -> {
                mTvGet.text = "立即接单"
                mTvGet.isEnabled = true
                mTvGet.alpha = 1f
            }
        }
        // An expired task hides the button whatever its status, and the toast shows on every
        // setData run.
        if (showDetailBean.task_expire == 1) {
            mTvGet.visibility = View.GONE
            ToastUtils.showShort("任务已过期")
        }

        // Each setData call replaces this listener, so a click always acts on the latest bean. A
        // user who is not logged in is sent to the login screen and nothing else runs.
        mTvGet.setOnClickListener {
            if (!SpUtils.getBoolean("is_login", false)) {
                ActivityUtils.startActivity(LoginAct::class.java)
                return@setOnClickListener
            }
            if (showDetailBean.status == 5 || showDetailBean.status == 9) {
                SampleDetailAct.startWithDetails(
                    this,
                    showDetailBean.address,
                    showDetailBean.id,
                    showDetailBean.contact,
                    showDetailBean.mobile,
                    showDetailBean.sample_send_way
                )
            } else {
                acceptTask(showDetailBean)
            }
        }
    }

    /**
     * Appends upload tiles after the media. Types 1 and 2 get a picture tile while there are fewer
     * than five pictures; type 3 also gets a video tile when there is no video. For type 3 with
     * two pictures and no video, the list becomes picture, picture, picture tile, video tile.
     * Other types get no tiles.
     */
    private fun addTypeItems(type: Int, picList: List<MultipleItem>, videoList: List<MultipleItem>) {
        when (type) {
            1, 2 -> if (picList.size < 5) {
                pvAdapter.addData(MultipleItem(1))
            }
            3 -> {
                if (picList.size < 5) {
                    pvAdapter.addData(MultipleItem(1))
                }
                if (videoList.size < 1) {
                    pvAdapter.addData(MultipleItem(2))
                }
            }
        }
    }

    /**
     * Serves two button roles. With a null status it starts accepting the task; with any other
     * status it checks the grid and submits its media. Statuses 5 and 9 never reach here.
     */
    private fun acceptTask(showDetailBean: ShowDetailBean) {
        if (showDetailBean.status == null) {
            val userInfoBean = UserCache.getUserInfo()
            userInfoBean?.let {
                // The service-fee dialog opens only when the cached user has not paid, has no free
                // days left, and has a service_money other than the string "0". Otherwise the
                // presenter is asked for confirmation data. A null cached user does nothing.
                if (it.is_pay_service == 0 && it.surplus_free_service_day == 0 && it.service_money != "0") {
                    showPayDepositDialog("缴纳服务费", "接单需要缴纳服务费，是否缴纳？")
                    return
                }
                mPresenter.loadTaskConfirm(intent.getIntExtra("id", 0))
            }
        } else {
            var picSize = 0
            // Counts pictures across the whole list. A tile counts by its url when that url is
            // non-empty and not .mp4; otherwise it counts by a non-empty, non-.mp4 local path.
            // Only the .mp4 and .MP4 spellings are treated as video here.
            pvAdapter.data.forEach {
                if (it.itemType == 3 && !StringUtils.isEmpty(it.url) &&
                    !it.url.endsWith(".mp4") &&
                    !it.url.endsWith(".MP4")) {
                    picSize++
                } else if (!StringUtils.isEmpty(it.path) &&
                    !it.path.endsWith(".mp4") &&
                    !it.path.endsWith(".MP4")) {
                    picSize++
                }
            }
            // A submission needs at least one picture.
            if (picSize == 0) {
                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
                ToastUtils.showShort("请上传图片")
                return
            }
            // Type 3 tasks also need a video: a local one or the one already on the server.
            if (showDetailBean.type == 3) {
                var videoSize = 0
                pvAdapter.data.forEach {
                    if (it.itemType == 3 &&
                        !StringUtils.isEmpty(it.path) &&
                        (it.path.endsWith(".mp4") ||
                        it.path.endsWith(".MP4")) || it.itemType == 3 && it.url.endsWith(".mp4", true)) {
                        videoSize++
                    }
                }
                if (videoSize == 0) {
                    ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
                    ToastUtils.showShort("请上传视频")
                    return
                }
            }

            // Only type-3 tiles are media, so the upload tiles are left out before the list goes
            // to the presenter.
            val allPvList = mutableListOf<MultipleItem>()
            pvAdapter.data.forEach {
                if (it.itemType == 3) {
                    allPvList.add(it)
                }
            }
            // All three values come from the same filtered tiles and are sent with the task id in
            // one submitWithVideo call.
            val sampleComplete = mPresenter.collectPaths(allPvList)
            val complete = mPresenter.collectAllMedia(allPvList)
            val cover = mPresenter.getFirstCover(allPvList)

            mPresenter.submitWithVideo(showDetailBean.id, sampleComplete, complete, cover)
        }
    }

    /**
     * Confirming starts PayDepositAct in service-fee mode with an empty amount and id 0, not this
     * task's id.
     */
    private fun showPayDepositDialog(title: String, msg: String) {
        ConfirmDialog.Builder(this).apply {
            this.setTitle(title)
            this.setMessage(msg)
            this.setListener(object : DataLoader {
                override fun loadData(code: Int) {
                    PayDepositAct.start(this@TaskDetailAct, "", 0, PayDepositAct.TYPE_SERVICE_FEE)
                }
            })
            this.build().show()
        }
    }

    /**
     * Confirming starts PayDepositAct in deposit mode with the given amount and this screen's task
     * id.
     */
    private fun showAcceptDialog(msg: String, money: String) {
        ConfirmDialog.Builder(this).apply {
            this.setTitle("接单确认")
            this.setMessage(msg)
            this.setListener(object : DataLoader {
                override fun loadData(code: Int) {
                    PayDepositAct.start(this@TaskDetailAct, money, intent.getIntExtra("id", 0), PayDepositAct.TYPE_DEPOSIT)
                }
            })
            this.build().show()
        }
    }

    /**
     * Builds the accept dialog from the confirmation data. The margin appears in the message and
     * is also the amount passed on to the deposit payment.
     */
    override fun setConfirmData(taskConfirmBean: TaskConfirmBean) {
        showAcceptDialog("你确定要接单这个任务吗？\n接单后你需要缴纳押金${taskConfirmBean.margin}元。", taskConfirmBean.margin)
    }

    /**
     * Shows or dismisses the shared loading dialog; msg is used only when showing.
     */
    override fun showLoading(isLoading: Boolean, msg: String) {
        if (isLoading) {
            LoadingManager.getInstance().show(supportFragmentManager, msg)
        } else {
            LoadingManager.getInstance().dismiss()
        }
    }

    override fun showToast(msg: String) {
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
        ToastUtils.showShort(msg)
    }

    override fun showResult(code: Int, msg: String) {
        LoadingManager.getInstance().showResult(code, msg)
    }

    /**
     * Finishing the activity returns to the previous screen.
     */
    override fun commitSuccess() {
        finish()
    }

    /**
     * Order matters here. The layout must exist before the toolbar and synthetic views are
     * touched, the view is attached before initView asks mPresenter to load, and cameraFile is
     * restored before any result can arrive.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_got_task_detail)
        initToolbar(this)
        attachView(this)
        // A screen recreated while the camera was open gets back the file the camera writes to.
        savedInstanceState?.getString("cameraFile")?.let { cameraFile = File(it) }
        initView()
        initListener()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved because the 101 result carries no data of its own; this lets it still find the
        // photo after recreation.
        cameraFile?.let { outState.putString("cameraFile", it.absolutePath) }
    }

    /**
     * Bottom menu for adding a picture. Camera goes through the permission-checked call and
     * gallery requests an image with code 100. The menu is dismissed after either choice starts.
     */
    private fun showPhotoPicker() {
        val menuDialog = PayWayDialog(this)
        menuDialog.setCancelable(true)
        menuDialog.setCanceledOnTouchOutside(true)

        val contentView = View.inflate(this, R.layout.modify_header_bottom_dialog, null)
        val tvCamera = contentView.findViewById<TextView>(R.id.tv_camera)
        val tvPhoto = contentView.findViewById<TextView>(R.id.tv_photo)
        val tvCancel = contentView.findViewById<TextView>(R.id.tv_cancel)
        menuDialog.setContentView(contentView)
        tvCamera.setOnClickListener{
            showCameraCaptureWithPermissionCheck()
            menuDialog.dismiss()
        }
        tvPhoto.setOnClickListener{
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(intent, 100)
            menuDialog.dismiss()
        }
        tvCancel.setOnClickListener(PhotoDialogCancelListener(menuDialog))
        menuDialog.show()
    }

    /**
     * The same menu for video. Recording goes through its permission-checked call and gallery
     * requests a video with code 103.
     */
    private fun showVideoPicker() {
        val menuDialog = PayWayDialog(this)
        menuDialog.setCancelable(true)
        menuDialog.setCanceledOnTouchOutside(true)

        val contentView = View.inflate(this, R.layout.upload_video_bottom_dialog, null)
        val tvCamera = contentView.findViewById<TextView>(R.id.tv_camera)
        val tvPhoto = contentView.findViewById<TextView>(R.id.tv_photo)
        val tvCancel = contentView.findViewById<TextView>(R.id.tv_cancel)
        menuDialog.setContentView(contentView)
        tvCamera.setOnClickListener{
            showCameraVideoWithPermissionCheck()
            menuDialog.dismiss()
        }
        tvPhoto.setOnClickListener{
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(intent, 103)
            menuDialog.dismiss()
        }
        tvCancel.setOnClickListener(VideoDialogCancelListener(menuDialog))
        menuDialog.show()
    }

    /**
     * Records with quality flag 1 (high) and a 15-second limit. No output file is given, so the
     * result for code 102 carries the saved video's uri. A device without a camera app gets a
     * toast instead of a crash.
     */
    fun showCameraVideo() {
        try {
            val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15)
            startActivityForResult(intent, 102)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showShort("未找到系统相机")
        }
    }

    fun showCameraCapture() {
        // Creates the target file first. If the file is null or was not created, nothing is
        // launched and the user sees no message.
        cameraFile = GalleryHelper.createImageFile(this)
        if (cameraFile != null && cameraFile!!.exists()) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The authority must match a FileProvider declared for this package, or getUriForFile
            // throws. The camera writes the photo to that uri, and the result for code 101 carries
            // no data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                this, "$packageName.file.provider", cameraFile!!))
            ActivityCompat.startActivityForResult(this, intent, 101, null)
        }
    }

    /**
     * Grid adapter with three tile kinds. Type 1 is the add-picture tile, type 2 the add-video
     * tile, and type 3 a media tile holding either a remote url or a local path, plus an optional
     * cover for videos.
     */
    inner class PvAdapter(list: MutableList<MultipleItem>) : BaseMultiItemQuickAdapter<MultipleItem, BaseViewHolder>(list) {
        /**
         * While true, media tiles show their delete icon. setShowDelete redraws the whole list
         * when it changes.
         */
        private var showDelete = false

        init {
            addItemType(1, R.layout.item_upload_pic)
            addItemType(2, R.layout.item_upload_video)
            addItemType(3, R.layout.item_task_pv)
        }

        fun setShowDelete(isShowDelete: Boolean) {
            showDelete = isShowDelete
            notifyDataSetChanged()
        }

        /**
         * Binds tiles by view type and sets click listeners on every bind. Handlers read
         * holder.adapterPosition at click time rather than the bound position, because removals
         * shift tiles after binding.
         */
        override fun convert(holder: BaseViewHolder?, item: MultipleItem?) {
            when (holder!!.itemViewType) {
                1 -> holder.itemView.findViewById<RLinearLayout>(R.id.mLLUploadPic).setOnClickListener {
                    showPhotoPicker()
                }
                2 -> holder.itemView.findViewById<RLinearLayout>(R.id.mLLUploadVideo).setOnClickListener {
                    showVideoPicker()
                }
                3 -> {
                    // The delete icon follows showDelete, and the play badge appears only for
                    // items ending in .mp4 or .MP4.
                    holder.setGone(R.id.mIvDelete, showDelete)
                    if (StringUtils.isEmpty(item!!.url)) {
                        // A tile without a url is local and is drawn straight from its file path,
                        // with no placeholder.
                        Glide.with(mContext)
                            .asBitmap().load(item.path).into(holder.getView<ImageView>(R.id.mIv))
                        holder.setGone(R.id.mIvPlay, item.path.endsWith(".mp4") ||
                                item.path.endsWith(".MP4"))
                    } else {
                        // Remote videos show their cover and remote pictures show the url itself.
                        // The placeholder drawable covers loading and failed loads.
                        val picUrl = if (item.url.endsWith(".mp4") ||
                            item.url.endsWith(".MP4")
                        ) {
                            item.cover
                        } else {
                            item.url
                        }
                        Glide.with(mContext)
                            .asBitmap().load(picUrl).apply(RequestOptions().placeholder(R.mipmap.holder_photo).
                                error(R.mipmap.holder_photo).centerCrop()).into(holder.getView<ImageView>(R.id.mIv))
                        holder.setGone(R.id.mIvPlay, item.url.endsWith(".mp4") ||
                                item.url.endsWith(".MP4"))
                    }
                    // Before removal, the matching upload tile is put back. Deleting a video
                    // always appends a video tile; deleting a picture appends a picture tile only
                    // if none is present. Appending at the end leaves this tile's adapterPosition
                    // unchanged, so the remove below still hits it.
                    holder.itemView.findViewById<AppCompatImageView>(R.id.mIvDelete).setOnClickListener {
                        val pvItem = data[holder.adapterPosition]!!
                        if (StringUtils.isEmpty(pvItem.url)) {
                            if (pvItem.path.endsWith(".mp4") ||
                                pvItem.path.endsWith(".MP4")) {
                                pvAdapter.addData(MultipleItem(2))
                            } else {
                                var isContainAdd = false
                                pvAdapter.data.forEach {
                                    if (it.itemType == 1) {
                                        isContainAdd = true
                                    }
                                }
                                if (!isContainAdd) {
                                    pvAdapter.addData(MultipleItem(1))
                                }
                            }
                        } else {
                            if (pvItem.url.endsWith(".mp4") ||
                                pvItem.url.endsWith(".MP4")) {
                                pvAdapter.addData(MultipleItem(2))
                            } else {
                                var isContainAdd = false
                                pvAdapter.data.forEach {
                                    if (it.itemType == 1) {
                                        isContainAdd = true
                                    }
                                }
                                if (!isContainAdd) {
                                    pvAdapter.addData(MultipleItem(1))
                                }
                            }
                        }
                        pvAdapter.remove(holder.adapterPosition)
                    }
                    holder.itemView.findViewById<RoundedImageView>(R.id.mIv).setOnClickListener {
                        // Opens the preview at this tile's adapter position.
                        showImagePreview(mRecyclerView, holder.adapterPosition, pvAdapter)
                    }
                }
            }
        }
    }

    /**
     * Builds one preview entry per media tile, carrying its on-screen rect for the opening
     * animation. index is an adapter position, so it matches an entry in this list only while
     * every media tile comes before the upload tiles.
     */
    private fun showImagePreview(view: RecyclerView, index: Int, adapter: PvAdapter) {
        val listInfo = mutableListOf<ThumbViewInfo>()
        val manager = view.layoutManager
        adapter.data.apply {
            for (i in indices) {
                val item = this[i]
                if (item.itemType == 3) {
                    val bounds = Rect()
                    // A tile scrolled out of view has no view, so its rect stays all zeros before
                    // the status bar shift.
                    val itemView = manager?.findViewByPosition(i)
                    itemView?.getGlobalVisibleRect(bounds)

                    // On devices without a notch the bounds are shifted by BarUtils.getStatusBarHeight(), which keeps the
                    // preview animation lined up.
                    if (!NotchUtil.hasNotch(this@TaskDetailAct)) {
                        bounds.top += BarUtils.getStatusBarHeight()
                        bounds.bottom += BarUtils.getStatusBarHeight()
                    }

                    // Follows the grid's rule of url first, then path. A video entry uses the
                    // cover as its image and the file or url as the video to play, and here .mp4
                    // is matched in any case.
                    if (TextUtils.isEmpty(adapter.data[i].url)) {
                        if (adapter.data[i].path.endsWith(".mp4", true)) {
                            val thumbViewInfo = ThumbViewInfo(adapter.data[i].cover)
                            thumbViewInfo.setVideoUrl(adapter.data[i].path)
                            thumbViewInfo.setBounds(bounds)
                            listInfo.add(thumbViewInfo)
                        } else {
                            val thumbViewInfo = ThumbViewInfo(adapter.data[i].path).apply {
                                setBounds(bounds)
                            }
                            listInfo.add(thumbViewInfo)
                        }
                    } else {
                        if (adapter.data[i].url.endsWith(".mp4", true)) {
                            val thumbViewInfo = ThumbViewInfo(adapter.data[i].cover)
                            thumbViewInfo.setVideoUrl(adapter.data[i].url)
                            thumbViewInfo.setBounds(bounds)
                            listInfo.add(thumbViewInfo)
                        } else {
                            val thumbViewInfo = ThumbViewInfo(adapter.data[i].url).apply {
                                setBounds(bounds)
                            }
                            listInfo.add(thumbViewInfo)
                        }
                    }
                }
            }
        }
        // 打开预览
        ImagePreviewHelper.openImagePreview(this, listInfo, index)
    }

    override fun createPresenter(): ShowUploadPresenter = ShowUploadPresenter()

    override fun onDestroy() {
        super.onDestroy()
        // Ends the RxBus subscription from initListener so refresh events stop reaching this
        // screen.
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

    /**
     * Handles four media requests: 100 gallery picture, 101 camera photo, 102 recorded video and
     * 103 gallery video. Any result other than RESULT_OK, including a cancelled camera, is dropped
     * before the code is checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            100 -> {
                // 选择图片
                if (data == null) return
                val imageUri = data.data
                if (imageUri != null) {
                    // The picked uri is resolved to a file path through the DATA column, and only
                    // that path is kept in the tile.
                    val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                    val cursor = contentResolver.query(imageUri, filePathColumn, null, null, null)
                    if (cursor != null) {
                        cursor.moveToFirst()
                        val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                        val imagePath = cursor.getString(columnIndex)
                        cursor.close()
                        val item = MultipleItem(3)
                        item.path = imagePath
                        // New pictures go to the front, ahead of the upload tiles.
                        pvAdapter.addData(0, item)
                        var photoCount = 0
                        pvAdapter.data.asSequence().filter {
                            it.itemType == 3
                        }.forEach {
                            if (!it.path.endsWith(".mp4") &&
                                !it.path.endsWith(".MP4") && !it.url.endsWith(".mp4", true)) {
                                photoCount++
                            }
                        }
                        // The first add-picture tile is removed when the picture count reaches
                        // exactly 5. For example, four pictures plus this one gives photoCount 5
                        // and the tile goes.
                        if (photoCount == 5) {
                            for (i in 0 until pvAdapter.data.size) {
                                if (pvAdapter.data[i].itemType == 1) {
                                    pvAdapter.remove(i)
                                    break
                                }
                            }
                        }
                    }
                }
            }

            101 -> {
                // 拍照
                val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                // Asks the media scanner to index the new capture so it shows up in the gallery; the
                // scanner takes file uris only.
                scanIntent.data = Uri.fromFile(cameraFile!!)
                this.sendBroadcast(scanIntent)
                val item = MultipleItem(3)
                // The path comes from cameraFile because this result has no data. The field is
                // cleared afterwards so saved state no longer points at a used file.
                item.path = cameraFile!!.absolutePath
                pvAdapter.addData(0, item)
                cameraFile = null
                var photoCount = 0
                pvAdapter.data.asSequence().filter {
                    it.itemType == 3
                }.forEach {
                    if (!it.path.endsWith(".mp4") &&
                        !it.path.endsWith(".MP4") && !it.url.endsWith(".mp4", true)
                    ) {
                        photoCount++
                    }
                }
                if (photoCount == 5) {
                    for (i in 0 until pvAdapter.data.size) {
                        if (pvAdapter.data[i].itemType == 1) {
                            pvAdapter.remove(i)
                            break
                        }
                    }
                }
            }

            102 -> {
                // 视频录制
                if (data == null) return
                val saveVideoUri = data.data
                if (saveVideoUri != null) {
                    // The whole row is fetched, and the DATA column is looked up by name to get
                    // the recorded file's path.
                    val cursor = contentResolver.query(saveVideoUri, null, null, null, null)
                    if (cursor != null) {
                        cursor.moveToNext()
                        val filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA))
                        cursor.close()
                        // 选择或录制视频操作
                        for (i in 0 until pvAdapter.data.size) {
                            // Removing the first add-video tile limits the grid to one local
                            // video; the loop stops at the first match.
                            if (pvAdapter.data[i].itemType == 2) {
                                pvAdapter.remove(i)
                                break
                            }
                        }
                        // 更新UI添加视频信息到列表中
                        val extractThread = Thread(Runnable {
                            // The video is placed before the photo tile when that tile is present,
                            // otherwise appended. The adapter list is read on the main thread only.
                            runOnUiThread {
                                var hasPhotoTile = false
                                pvAdapter.data.forEach {
                                    if (it.itemType == 1) {
                                        hasPhotoTile = true
                                    }
                                }
                                val item = MultipleItem(3)
                                item.path = filePath
                                // When an add-picture tile is present, the video goes just before
                                // the last element; otherwise it goes at the end. For example,
                                // [p1, add-picture] becomes [p1, video, add-picture].
                                if (hasPhotoTile) {
                                    pvAdapter.addData(pvAdapter.data.size - 1, item)
                                } else {
                                    pvAdapter.addData(pvAdapter.data.size, item)
                                }
                            }
                            // 生成封面
                            val videoFrame = VideoFrameExtractor.getVideoFrame(filePath)
                            // If no frame can be extracted, the cover is an empty string.
                            val cover = if (videoFrame != null) GalleryHelper.saveBitmap(videoFrame) else ""
                            // Both runOnUiThread calls are posted from this worker thread in
                            // order, so the tile is inserted before this cover update runs.
                            runOnUiThread {
                                for (i in 0 until pvAdapter.data.size) {
                                    val item = pvAdapter.data[i]
                                    if (item.itemType == 3) {
                                        // The cover goes to the first media tile whose local path
                                        // ends in .mp4 or .MP4. Remote videos, which only have a
                                        // url, are skipped.
                                        if (item.path.endsWith(".mp4") ||
                                            item.path.endsWith(".MP4")) {
                                            item.cover = cover
                                            pvAdapter.notifyItemChanged(i)
                                            break
                                        }
                                    }
                                }
                            }
                        })
                        extractThread.start()
                    }
                }
            }

            103 -> {
                // 选择视频
                if (data == null) return
                val videoUri = data.data
                if (videoUri != null) {
                    val filePathColumn = arrayOf(MediaStore.Video.Media.DATA)
                    val cursor = contentResolver.query(videoUri, filePathColumn, null, null, null)
                    if (cursor != null) {
                        cursor.moveToFirst()
                        val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                        val videoPath = cursor.getString(columnIndex)
                        cursor.close()
                        // Same single-video rule as recording: the first add-video tile is
                        // removed.
                        for (i in 0 until pvAdapter.data.size) {
                            if (pvAdapter.data[i].itemType == 2) {
                                pvAdapter.remove(i)
                                break
                            }
                        }
                        var isContainAdd = false
                        pvAdapter.data.forEach {
                            if (it.itemType == 1) {
                                isContainAdd = true
                            }
                        }
                        val item = MultipleItem(3)
                        item.path = videoPath
                        // Unlike recording, the tile is inserted on the main thread before the
                        // worker starts, using the same position rule.
                        if (isContainAdd) {
                            pvAdapter.addData(pvAdapter.data.size - 1, item)
                        } else {
                            pvAdapter.addData(pvAdapter.data.size, item)
                        }
                        val extractThread = Thread(Runnable {
                            val videoFrame = VideoFrameExtractor.getVideoFrame(videoPath)
                            val cover = if (videoFrame != null) GalleryHelper.saveBitmap(videoFrame) else ""
                            runOnUiThread {
                                for (j in 0 until pvAdapter.data.size) {
                                    val secondItem = pvAdapter.data[j]
                                    if (secondItem.itemType == 3) {
                                        // Same cover rule as for recorded videos, with an extra
                                        // check for an empty path.
                                        if (!StringUtils.isEmpty(secondItem.path) &&
                                            (secondItem.path.endsWith(".mp4") ||
                                                    secondItem.path.endsWith(".MP4"))) {
                                            secondItem.cover = cover
                                            pvAdapter.notifyItemChanged(j)
                                            break
                                        }
                                    }
                                }
                            }
                        })
                        extractThread.start()
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Forwards the result to the imported two-argument onRequestPermissionsResult, with
     * requestCode and grantResults.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Explains why camera and storage access are needed before asking; the user's button choice
     * decides the request.
     */
    fun showRationaleForCamera(request: PermissionRequest) {
        showPermissionDialog("需要拍照和存储权限", request)
    }

    private fun showPermissionDialog(msg: String, request: PermissionRequest) {
        AlertDialog.Builder(this).apply {
            this.setPositiveButton("允许", PermissionGrantListener(request))
            this.setNegativeButton("拒绝", PermissionDenyListener(request))
            // Not cancelable, so back or an outside tap cannot close it; the user must allow or
            // refuse the request.
            this.setCancelable(false)
            this.setMessage(msg)
        }.show()
    }

    /**
     * Only shows a toast that photos cannot be taken; no state changes.
     */
    fun onCameraDenied() {
        ToastUtils.showLong("权限被拒绝，您将无法拍照")
    }

    /**
     * Only shows a toast that the permission will not be asked for again.
     */
    fun onCameraNeverAskAgain() {
        ToastUtils.showLong("权限将不会再次申请")
    }
}
