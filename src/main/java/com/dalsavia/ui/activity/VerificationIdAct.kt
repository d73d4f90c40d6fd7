/*
 * Collects a real name, an ID number and three ID pictures, and passes them to IdCardPresenter for
 * upload. On start the presenter loads the saved record into setInfo, which fills the fields,
 * shows any saved pictures and sets the text fields and button text from has_verified. Tapping one
 * of the three picture areas stores its slot in mCurrentPic and opens a chooser. The camera goes
 * through a permission check into showCamera with request code 100, and the gallery uses request
 * code 101. onActivityResult sends each result back to the slot still held in mCurrentPic, while
 * picture loads and text edits re-run the shared check that enables the submit button.
 */
package com.dalsavia.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.content.FileProvider

import com.dalsavia.R
import com.dalsavia.base.BaseMvpActivity
import com.dalsavia.bean.IdCardBean

import kotlinx.android.synthetic.main.activity_verification_id.*

import java.io.File

import unnamed.CommonCheckListener
import unnamed.GalleryHelper
import unnamed.IdCardInfoView
import unnamed.IdCardPresenter
import unnamed.ImageLoader
import unnamed.LoadingManager
import unnamed.PayWayDialog
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import permissions.dispatcher.PermissionRequest
import unnamed.onRequestPermissionsResult
import unnamed.showCameraWithPermissionCheck

/**
 * Implements IdCardInfoView so the presenter can call back into showLoading, showResult, showToast
 * and setInfo; attachView in onCreate connects the two.
 */
class VerificationIdAct : BaseMvpActivity<IdCardPresenter>(), IdCardInfoView {

    /**
     * Slot picked by the last tap, one of picOne, picTwo or picThree, starting at picOne. It must
     * not change between launching the camera or gallery and onActivityResult, because both the
     * file that is created and the path that is set depend on it.
     */
    private var mCurrentPic = 0
    /**
     * Files created by showCamera for each slot before the camera runs. onActivityResult reads the
     * same file back to get its path, because the capture intent writes into that file instead of
     * returning the picture.
     */
    private var mPicOneFile: File? = null
    private var mPicTwoFile: File? = null
    private var mPicThreeFile: File? = null


    /**
     * Local paths for the three slots, empty until a picture is taken or picked. The submit check
     * needs all three to be non-empty, and the upload list uses them in this order.
     */
    private var mPicOnePath = ""
    private var mPicTwoPath = ""
    private var mPicThreePath = ""

    /**
     * Record delivered by setInfo; it stays null until the presenter answers, and while it is null
     * submit is not blocked.
     */
    private var mIdCardBean: IdCardBean? = null

    /**
     * Assigned in initListener. It must exist before anything calls check(), including the load
     * methods called from setInfo and the text watchers fired by setText.
     */
    private lateinit var mCommonCheckListener: CommonCheckListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification_id)
        initToolbar(this)
        attachView(this)
        initView()
        initListener()
        // attachView and initListener run before loadIdCard so the presenter can reach this view
        // and the check listener is set when setInfo arrives.
        mPresenter.loadIdCard()
    }

    fun initView() {
        setTitleText("实名认证")
    }

    fun initListener() {
        // The submit button is enabled only when name, ID number and all three picture paths are
        // non-blank by StringUtils.isEmpty; it is re-run on every text edit and after every picture load.
        mCommonCheckListener = CommonCheckListener {
            var name = mEdtName.text.toString().trim()
            var idNumber = mEdtNumber.text.toString().trim()
            var isEnable = !StringUtils.isEmpty(name) && !StringUtils.isEmpty(idNumber)
                    && !StringUtils.isEmpty(mPicOnePath)
                    && !StringUtils.isEmpty(mPicTwoPath)
                    && !StringUtils.isEmpty(mPicThreePath)
            mTvCommit.isEnabled = isEnable
            mTvCommit.alpha = if (isEnable) 1f else 0.25f
        }

        mEdtName.addTextChangedListener(nameWatcher)
        mEdtNumber.addTextChangedListener(numberWatcher)
        // Each area records its slot before the shared chooser opens, so the later result lands in
        // the matching preview.
        mLLPositive.setOnClickListener {
            mCurrentPic = picOne
            showPicChooser()
        }
        mLLNegative.setOnClickListener {
            mCurrentPic = picTwo
            showPicChooser()
        }
        mLLHand.setOnClickListener {
            mCurrentPic = picThree
            showPicChooser()
        }

        mTvCommit.setOnClickListener {
            // Only a loaded record with has_verified equal to 2 blocks submission; if no record
            // has arrived yet, the upload goes ahead.
            if (mIdCardBean!=null&&mIdCardBean!!.has_verified==2){
                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER,0,0)
                ToastUtils.showShort("您已实名验证过")
                return@setOnClickListener
            }

            var name = mEdtName.text.toString().trim()
            var idNumber = mEdtNumber.text.toString().trim()
            // The list order is fixed as slot one, two, three. The button is only enabled when
            // none of these paths is empty.
            var imgs = mutableListOf<String>()
            imgs.add(mPicOnePath)
            imgs.add(mPicTwoPath)
            imgs.add(mPicThreePath)
            // The presenter's image index is set to 0 before every uploadPictures call.
            mPresenter.setImageIndex(0)
            mPresenter.uploadPictures(name, idNumber, imgs)
        }

    }

    override fun createPresenter(): IdCardPresenter {
        return IdCardPresenter()
    }

    /**
     * 图片选择器
     */
    fun showPicChooser() {
        // A new dialog is built on each tap. Every button dismisses it, so the camera or gallery
        // action carries on after it closes.
        val bottomSheetDialog = PayWayDialog(this)
        bottomSheetDialog.setCancelable(true)
        bottomSheetDialog.setCanceledOnTouchOutside(true)
        val contentView = View.inflate(this, R.layout.modify_header_bottom_dialog, null)
        val tvCamera = contentView.findViewById<TextView>(R.id.tv_camera)
        val tvPhoto = contentView.findViewById<TextView>(R.id.tv_photo)
        val tvCancel = contentView.findViewById<TextView>(R.id.tv_cancel)
        bottomSheetDialog.setContentView(contentView)
        tvCamera.setOnClickListener {
            // The VerificationIdPermission code either calls showCamera directly, or first shows the
            // rationale, onCameraDenied or onCameraNeverAskAgain.
            showCameraWithPermissionCheck()
            bottomSheetDialog.dismiss()
        }
        tvPhoto.setOnClickListener {
            val selectFrom = Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            // Request code 101 marks a gallery pick in onActivityResult, where the returned
            // content URI is turned into a file path.
            startActivityForResult(selectFrom, 101)
            bottomSheetDialog.dismiss()
        }
        tvCancel.setOnClickListener {
            bottomSheetDialog.dismiss()
        }

        bottomSheetDialog.show()

    }

    fun showRationaleForCamera(request: PermissionRequest) {
        showRationaleDialog("需要拍照及存储权限", request)
    }

    /**
     * The dialog cannot be cancelled, so the user must press one of its two buttons: proceed
     * continues the pending permission request, and cancel ends it.
     */
    fun showRationaleDialog(message: String, request: PermissionRequest) {
        val builder = AlertDialog.Builder(this)
        builder.setPositiveButton("允许") { _, _ -> request.proceed() }
        builder.setNegativeButton("拒绝") { _, _ -> request.cancel() }
        builder.setCancelable(false)
        builder.setMessage(message)
        builder.show()
    }

    /**
     * Creates the target file for the current slot and passes it to the camera as a FileProvider
     * content URI. If the file cannot be created, it returns without launching the camera and
     * leaves the slot's path unchanged. The authority packageName + ".file.provider" must match a
     * declared provider, or getUriForFile throws IllegalArgumentException.
     */
    fun showCamera() {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        when (mCurrentPic) {
            picOne -> {
                mPicOneFile = GalleryHelper.createImageFile(this)
                if (mPicOneFile == null || !mPicOneFile!!.exists()) {
                    return
                }
                val contentUri: Uri = FileProvider.getUriForFile(this, packageName + ".file.provider", mPicOneFile!!)
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
            }
            picTwo -> {
                mPicTwoFile = GalleryHelper.createImageFile(this)
                if (mPicTwoFile == null || !mPicTwoFile!!.exists()) {
                    return
                }
                val contentUri: Uri = FileProvider.getUriForFile(this, packageName + ".file.provider", mPicTwoFile!!)
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
            }
            picThree -> {
                mPicThreeFile = GalleryHelper.createImageFile(this)
                if (mPicThreeFile == null || !mPicThreeFile!!.exists()) {
                    return
                }
                val contentUri: Uri = FileProvider.getUriForFile(this, packageName + ".file.provider", mPicThreeFile!!)
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
            }
        }

        // Request code 100 marks a camera capture in onActivityResult.
        ActivityCompat.startActivityForResult(this, cameraIntent, 100, null)

    }

    /**
     * Only shows a toast; the chooser is already dismissed, and the slot keeps its earlier
     * picture.
     */
    fun onCameraDenied() {
        ToastUtils.showLong("权限被拒绝，您将无法拍照")
    }

    fun onCameraNeverAskAgain() {
        ToastUtils.showLong("权限不会再次申请")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Permission results are passed to the VerificationIdPermission code so it can call back into
        // showCamera or the denial handlers.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(
            requestCode,
            grantResults
        )
    }

    /**
     * These are created as property initializers, so they exist before onCreate adds them. Only
     * afterTextChanged acts, re-running the submit check.
     */
    private val nameWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(editable: Editable?) {
            mCommonCheckListener.check()
        }

    }

    private val numberWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(editable: Editable?) {
            mCommonCheckListener.check()
        }

    }


    /**
     * Dispatches on request code: 100 for the camera and 101 for the gallery. Any other code is
     * ignored after the super call, and a cancelled capture changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The slot comes from mCurrentPic as set before launch, and the path is read
                    // from the stored file field, not from the returned intent.
                    when (mCurrentPic) {
                        picOne -> {
                            if (mPicOneFile != null && mPicOneFile!!.exists()) {
                                // The scan broadcast gets the file URI of the file the camera
                                // wrote to; the media scanner takes file URIs only.
                                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                                val contentUri: Uri = Uri.fromFile(mPicOneFile!!)
                                intent.data = contentUri
                                sendBroadcast(intent)
                                mPicOnePath = mPicOneFile!!.absolutePath
                                loadPositivePic(mPicOnePath)
                            }
                        }
                        picTwo -> {
                            if (mPicTwoFile != null && mPicTwoFile!!.exists()) {
                                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                                val contentUri: Uri = Uri.fromFile(mPicTwoFile!!)
                                intent.data = contentUri
                                sendBroadcast(intent)
                                mPicTwoPath = mPicTwoFile!!.absolutePath
                                loadNegativePic(mPicTwoPath)
                            }
                        }
                        picThree -> {
                            if (mPicThreeFile != null && mPicThreeFile!!.exists()) {
                                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                                val contentUri: Uri = Uri.fromFile(mPicThreeFile!!)
                                intent.data = contentUri
                                sendBroadcast(intent)
                                mPicThreePath = mPicThreeFile!!.absolutePath
                                loadHandPic(mPicThreePath)
                            }
                        }
                    }
                } else {
                    return
                }
            }
            101 -> {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return
                }
                // data.data is the content URI of the picked image. The DATA column query turns it
                // into a file path.
                val selectedImage = data.data
                val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                var picturePath: String? = null

                var cursor = contentResolver.query(selectedImage!!, filePathColumn, null, null, null)
                if (cursor == null) {
                    return
                }
                // An empty cursor, a missing DATA column or a null path drops the pick, as a null
                // cursor does.
                val hasRow = cursor.moveToFirst()
                val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                picturePath = if (hasRow && columnIndex >= 0) cursor.getString(columnIndex) else null
                cursor.close()
                if (picturePath == null) {
                    return
                }

                // Only the lower-case ".gif" suffix is matched, so a path ending in ".GIF" is
                // accepted.
                if (picturePath.endsWith(".gif")) {
                    ToastUtils.showLong("暂不支持gif图片")
                    return
                }
                // Gallery picks set the path directly, with no copy and no media scan, unlike the
                // camera branch.
                when (mCurrentPic) {
                    picOne -> {
                        mPicOnePath = picturePath
                        loadPositivePic(mPicOnePath)
                    }
                    picTwo -> {
                        mPicTwoPath = picturePath
                        loadNegativePic(mPicTwoPath)
                    }
                    picThree -> {
                        mPicThreePath = picturePath
                        loadHandPic(mPicThreePath)
                    }
                }
            }
        }
    }

    fun loadHandPic(picThreePath: String) {
        // Paths that look local ("/storage..." or containing "emulated") go through Glide
        // with holder_photo as placeholder and error image; anything else, such as a picture path
        // already saved in the bean, goes to ImageLoader.
        if (picThreePath.startsWith("/storage") || picThreePath.contains("emulated")) {
            // For example, "/storage/emulated/0/DCIM/a.jpg" takes this branch, while a path such
            // as "/data/user/0/x.jpg" contains neither marker and goes to ImageLoader.
            Glide.with(this).asBitmap()
                .load(picThreePath).apply(
                    RequestOptions()
                        .placeholder(R.mipmap.holder_photo)
                        .error(R.mipmap.holder_photo)
                        .centerCrop()
                )
                .into(mHandPic)
        } else {
            ImageLoader.load(this, picThreePath, mHandPic)
        }
        // Calling check here keeps the button state current after a camera or gallery result sets
        // the path field.
        mCommonCheckListener.check()
    }


    /**
     * Uses the same branching as loadHandPic, drawing into mNegativePic.
     */
    fun loadNegativePic(picNegativePath: String) {
        if (picNegativePath.startsWith("/storage") || picNegativePath.contains("emulated")) {
            Glide.with(this).asBitmap()
                .load(picNegativePath).apply(
                    RequestOptions()
                        .placeholder(R.mipmap.holder_photo)
                        .error(R.mipmap.holder_photo)
                        .centerCrop()
                )
                .into(mNegativePic)
        } else {
            ImageLoader.load(this, picNegativePath, mNegativePic)
        }
        mCommonCheckListener.check()
    }


    /**
     * Uses the same branching as loadHandPic, drawing into mPositivePic.
     */
    fun loadPositivePic(picPositivePath: String) {
        if (picPositivePath.startsWith("/storage") || picPositivePath.contains("emulated")) {
            Glide.with(this).asBitmap()
                .load(picPositivePath).apply(
                    RequestOptions()
                        .placeholder(R.mipmap.holder_photo)
                        .error(R.mipmap.holder_photo)
                        .centerCrop()
                )
                .into(mPositivePic)
        } else {
            ImageLoader.load(this, picPositivePath, mPositivePic)
        }
        mCommonCheckListener.check()
    }

    /**
     * Presenter callback: a single LoadingManager instance either shows the loading dialog with
     * msg or dismisses it.
     */
    override fun showLoading(isLoading: Boolean, msg: String) {
        if (isLoading) {
            LoadingManager.getInstance().show(supportFragmentManager, msg)
        } else {
            LoadingManager.getInstance().dismiss()
        }
    }

    /**
     * The result is shown by the same LoadingManager instance, with code and msg passed through
     * unchanged.
     */
    override fun showResult(code: Int, msg: String) {
        LoadingManager.getInstance().showResult(code, msg)
    }

    override fun showToast(msg: String) {
        // The gravity is set on ToastUtils' default maker before showShort, so the message appears
        // centred.
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER,0,0)
        ToastUtils.showShort(msg)
    }

    /**
     * Called by the presenter after loadIdCard. setText on each field fires the watchers, which
     * run the check, and setSelection puts the cursor after the last character.
     */
    override fun setInfo(bean: IdCardBean) {
        this.mIdCardBean = bean
        if (!StringUtils.isEmpty(bean.realname)) {
            mEdtName.setText(bean.realname)
            mEdtName.setSelection(bean.realname.length)
        }
        if (!StringUtils.isEmpty(bean.idnumber)) {
            mEdtNumber.setText(bean.idnumber)
            mEdtNumber.setSelection(bean.idnumber.length)
        }
        // Saved pictures are only drawn into the previews here; the mPic*Path fields keep their
        // current values.
        if (!StringUtils.isEmpty(bean.id_card_picture1)) {
            loadPositivePic(bean.id_card_picture1)
        }
        if (!StringUtils.isEmpty(bean.id_card_picture2)) {
            loadNegativePic(bean.id_card_picture2)
        }
        if (!StringUtils.isEmpty(bean.id_card_picture3)) {
            loadHandPic(bean.id_card_picture3)
        }

        // has_verified values 1 and 2 lock both text fields, and 3 unlocks them. Any other value
        // leaves the fields and button text as the layout set them. The button's enabled state is
        // still decided only by the check.
        when (bean.has_verified) {
            1 -> {
                mTvCommit.text = "审核中"
                mEdtName.isEnabled = false
                mEdtNumber.isEnabled = false
            }
            2 -> {
                mTvCommit.text = "您已完成实名认证"
                mEdtName.isEnabled = false
                mEdtNumber.isEnabled = false
            }
            3 -> {
                mTvCommit.text = "提交认证审核"
                mEdtName.isEnabled = true
                mEdtNumber.isEnabled = true
            }
        }
    }

    companion object {
        /**
         * Slot ids stored in mCurrentPic and matched in showCamera and onActivityResult.
         */
        const val picOne = 0
        const val picTwo = 1
        const val picThree = 2
        /**
         * Opens the screen with no extras; its data is loaded by the presenter in onCreate.
         */
        fun start(context: Context) {
            val intent = Intent(context, VerificationIdAct::class.java)
            context.startActivity(intent)
        }
    }
}
