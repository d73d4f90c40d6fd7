/*
 * Shows and edits the user's account settings (contact name, QQ, region, detailed address and
 * role) and lets the user change the avatar from the camera or the gallery. On creation the
 * presenter is attached and asked to load settings; setInfo fills the fields and copies the region
 * ids into the companion object. Commit builds a parameter map for the presenter's submitInfo, and
 * saveSuccess closes the screen. Camera shots are scanned, cropped and then compressed; gallery
 * picks are resolved to a file path and compressed directly. The companion region fields and the
 * RxBus subscription are shared state that onDestroy clears or disposes.
 */
package com.dalsavia.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.dalsavia.R
import com.dalsavia.base.BaseMvpActivity
import com.dalsavia.bean.MemberSettingBean
import java.io.File
import java.io.IOException
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_info_setting.*
import permissions.dispatcher.PermissionRequest
import unnamed.ChooseRegionDialog
import unnamed.GalleryHelper
import unnamed.ImageLoader
import unnamed.LoadingManager
import unnamed.MemberInfoPresenter
import unnamed.MemberSettingView
import unnamed.PayWayDialog
import unnamed.PhoneMasker
import unnamed.RandomHelper
import unnamed.RegionInfo
import unnamed.RxBus
import unnamed.UserCache
import unnamed.onRequestPermissionsResult
import unnamed.showCameraWithPermissionCheck

/**输入个人信息的*/
class InfoSettingAct : BaseMvpActivity<MemberInfoPresenter>(), MemberSettingView {

    /**
     * Request codes tell the three results apart in onActivityResult.
     */
    companion object {
        //调用系统相册-选择图片
        const val PICK_PIC_CODES = 0x65
        //打开照相机
        const val PICK_CAMERA_CODE = 0x64
        /**
         * Passed as both outputX and outputY, so crops come out as 180 by 180 squares.
         */
        const val CROP_SIZE = 180
        const val REQUEST_CODE_CROP = 0x66

        /**
         * These region values live in the companion object, so they outlast a single activity
         * instance. Commit sends them only when all four are non-empty.
         */
        var provinceId: String = ""
        var cityId: String = ""
        var areaId: String = ""
        var region: String = ""

        fun start(context: Context) {
            context.startActivity(Intent(context, InfoSettingAct::class.java))
        }
    }

    /**
     * Kept so that onDestroy can dispose the RxBus subscription.
     */
    private var subscription: Disposable? = null

    /**
     * photoFile is created in showCamera and read again after the camera and crop results. A role
     * of 0 means none was chosen, and it is then left out of the submit map.
     */
    private var photoFile: File?    = null
    private var role: Int           = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_setting)
        // The view is attached before initView, because initView already asks the presenter to
        // load the settings.
        attachView(this)
        initView()
        initListener()
    }

    override fun createPresenter(): MemberInfoPresenter {
        return MemberInfoPresenter()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The companion fields would otherwise carry this region into the next time the screen is
        // opened.
        provinceId  = ""
        cityId      = ""
        areaId      = ""
        region      = ""
        if (subscription != null && !subscription!!.isDisposed) {
            subscription!!.dispose()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the code and grant results to the imported permission helper of the same name.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The camera wrote its image to photoFile through EXTRA_OUTPUT, so the returned intent
            // is not read.
            PICK_CAMERA_CODE -> if (resultCode == Activity.RESULT_OK) {
                scanAndCrop()
            }
            PICK_PIC_CODES -> if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val selectImage = data.data
                    val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                    // The MediaStore.Images.Media.DATA column gives a file path for compressImage.
                    // A missing row, column or path drops the pick.
                    val cursor = contentResolver.query(selectImage!!, filePathColumn, null, null, null)
                    if (cursor != null) {
                        val hasRow = cursor.moveToFirst()
                        val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                        val picturePath: String? = if (hasRow && columnIndex >= 0) cursor.getString(columnIndex) else null
                        cursor.close()
                        if (picturePath == null) {
                            return
                        }
                        // The check looks only at the file extension, so a path ending in ".gif"
                        // is rejected.
                        if (picturePath.endsWith(".gif")) {
                            ToastUtils.showLong("暂不支持gif图片")
                            return
                        }
                        mPresenter.compressImage(picturePath)
                    }
                }
            }
            // After a crop, the image at photoFile's path is compressed.
            REQUEST_CODE_CROP -> if (resultCode == Activity.RESULT_OK) {
                if (photoFile != null) {
                    mPresenter.compressImage(photoFile!!.absolutePath)
                }
            }
            else -> {
            }
        }
    }


    private val addressWatcher: AddressWatcher = AddressWatcher()

    fun initListener() {
        // Region events from the bus update only the label text; submit reads the ids from the
        // companion fields.
        subscription = RxBus.getDefault().toObservable().subscribe {
            when (it) {
                is RegionInfo -> {
                    mTvRegion.text = it.region
                }
            }
        }

        mRLHeader.setOnClickListener { showHeaderDialog() }
        mTvCommit.setOnClickListener {
            val qq          = mEdtQQ.text.toString().trim()
            val address     = mEdtAddress.text.toString().trim()
            val contact     = mEdtContact.text.toString().trim()

            // The contact name is the only required field; QQ is added only when non-empty.
            if (StringUtils.isEmpty(contact)) {
                showToast("收货人不能为空")
                return@setOnClickListener
            }

            val map = mutableMapOf<String, Any>()
            map["sample_realname"] = contact
            if (!StringUtils.isEmpty(qq)) {
                map["qq"] = qq
            }
            // The region block is all-or-nothing. For example, if provinceId and cityId are set
            // but areaId is empty, no region or address keys are sent and an empty address is
            // allowed. Once all four are set, the address becomes required.
            if (!StringUtils.isEmpty(provinceId) && !StringUtils.isEmpty(cityId)
                    && !StringUtils.isEmpty(areaId) && !StringUtils.isEmpty(region)) {
                if (StringUtils.isEmpty(address)) {
                    showToast("详细地址不能为空")
                    return@setOnClickListener
                }
                map["provinceid"]   = provinceId
                map["cityid"]       = cityId
                map["areaid"]       = areaId
                map["region"]       = region
                map["address"]      = address
            }
            // The role is only sent once one of the radio buttons has set it to 1 or 2.
            if (role != 0) {
                map["role1"] = role
            }
            if (map.isEmpty()) {
                showToast("请完善资料")
                return@setOnClickListener
            }
            mPresenter.submitInfo(map)
        }

        // These listeners also fire when setInfo checks a button in code, which gives the same
        // value setInfo already stored in role.
        mRbStudent.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                role = 1
            }
        }

        mRbNormal.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                role = 2
            }
        }

        mTvRegion.setOnClickListener { showRegionPicker() }
        mEdtAddress.addTextChangedListener(addressWatcher)
    }

    fun initView() {
        initToolbar(this)
        setTitleText("账号设置")

        mPresenter.loadMemberSetting()

        // Shows the cached avatar straight away, if one exists, while the settings load.
        UserCache.getUserInfo()?.run {
            if (!StringUtils.isEmpty(avatar)) {
                ImageLoader.load(this@InfoSettingAct, avatar, mIvHeaderView)
            }
        }
    }


    fun showCamera() {
        // The capture intent is only started when a file was created and exists on disk.
        photoFile = GalleryHelper.createImageFile(this)
        if (photoFile != null && photoFile!!.exists()) {
            val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, packageName + ".file.provider", photoFile!!))
            ActivityCompat.startActivityForResult(this, captureIntent, PICK_CAMERA_CODE, null)
        }
    }

    /**
     * Shows the shared allow/deny dialog with the camera and storage message.
     */
    fun showRationaleForCamera(request: PermissionRequest) {
        showRationale("需要拍照和存储权限", request)
    }

    fun onCameraDenied() {
        ToastUtils.showLong("权限被拒绝，您将无法拍照")
    }

    fun onCameraNeverAskAgain() {
        ToastUtils.showLong("拍照权限不会再次申请")
    }

    // Asks the user to allow or deny the pending permission request
    fun showRationale(message: String, request: PermissionRequest) {
        // The dialog cannot be dismissed, so the pending request always ends in either proceed or
        // cancel.
        val builder = AlertDialog.Builder(this)
        builder.setPositiveButton("允许") { _, _ -> request.proceed() }
        builder.setNegativeButton("拒绝") { _, _ -> request.cancel() }
        builder.setCancelable(false)
        builder.setMessage(message)
        builder.show()
    }

    fun cropImage(file: File, size: Int) {
        // Asks a crop activity for a 1:1 square of the given size. return-data is false, so the
        // result is written to EXTRA_OUTPUT instead of coming back in the intent.
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(GalleryHelper.getUri(this, file), "image/*")
        intent.putExtra("crop", "true")
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", size)
        intent.putExtra("outputY", size)
        intent.putExtra("scale", true)
        intent.putExtra("return-data", false)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        intent.putExtra("noFaceDetection", true)
        // The temp file gets 16 random characters plus ".jpg" and its parent folders are created.
        // An IOException is only printed, and the crop is started anyway.
        val tempFile = GalleryHelper.getTempFile(RandomHelper.getRandomString(16) + ".jpg")
        try {
            val parent = tempFile.parentFile
            if (parent != null && !parent.exists()) {
                parent.mkdirs()
            }
            if (tempFile.exists()) {
                tempFile.deleteOnExit()
            }
            tempFile.createNewFile()
            // The crop output Uri points at the source file, which is the file the
            // REQUEST_CODE_CROP branch later compresses through photoFile.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        } catch (e: IOException) {
            e.printStackTrace()
        }
        startActivityForResult(intent, REQUEST_CODE_CROP)
    }

    fun scanAndCrop() {
        if (photoFile != null && photoFile!!.exists()) {
            // The scan broadcast uses a content Uri from the same FileProvider authority as the
            // capture, and it is sent before cropping.
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val uri = FileProvider.getUriForFile(this,
                    packageName + ".file.provider", photoFile!!)//通过FileProvider创建一个content类型的Uri
            intent.data = uri
            sendBroadcast(intent)
            cropImage(photoFile!!, CROP_SIZE)
        }
    }

    fun showHeaderDialog() {
        // A cancelable dialog with camera, album and cancel choices; each choice dismisses it.
        val dialog = PayWayDialog(this)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val view = View.inflate(this, R.layout.modify_header_bottom_dialog, null)
        val tvCamera = view.findViewById<TextView>(R.id.tv_camera)
        val tvAlbum = view.findViewById<TextView>(R.id.tv_photo)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)

        dialog.setContentView(view)
        tvCamera.setOnClickListener {
            // The permission check may call showCamera at once, or defer it until
            // onRequestPermissionsResult runs.
            showCameraWithPermissionCheck()
            dialog.dismiss()
        }

        tvAlbum.setOnClickListener {
            // Picks from external image storage; the result arrives under PICK_PIC_CODES.
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(intent, PICK_PIC_CODES)
            dialog.dismiss()
        }

        tvCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    fun showRegionPicker() {
        ChooseRegionDialog().show(supportFragmentManager, "region")
    }

    override fun showToast(msg: String) {
        // Toasts from this screen are centred before they are shown.
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
        ToastUtils.showShort(msg)
    }

    override fun showLoading(isShow: Boolean, msg: String?) {
        if (isShow) {
            // A null message is shown as an empty string.
            LoadingManager.getInstance().show(supportFragmentManager, msg.orEmpty())
        } else {
            LoadingManager.getInstance().dismiss()
        }
    }

    override fun showResult(code: Int, msg: String?) {
        LoadingManager.getInstance().showResult(code, msg.orEmpty())
    }

    override fun saveSuccess() {
        finish()
    }

    /**
     * Uses the default avatar as placeholder and on error, crops the image to a circle, and fades
     * it in.
     */
    override fun setHeaderView(path: String) {
        val requestBuilder = Glide.with(this).load(path).apply(RequestOptions()
                .placeholder(R.mipmap.icon_def_avatar)
                .error(R.mipmap.icon_def_avatar)
                .circleCrop())
        requestBuilder.transition(DrawableTransitionOptions().crossFade())
        requestBuilder.into(mIvHeaderView)
    }

    /**
     * Only non-empty values overwrite fields, so blank server values keep what is already on
     * screen. The region ids go into the companion object so that commit can resend an unchanged
     * region.
     */
    override fun setInfo(bean: MemberSettingBean) {
        if (!StringUtils.isEmpty(bean.mobile)) {
            mTvPhone.text = PhoneMasker.maskPhone(bean.mobile)
        }
        if (!StringUtils.isEmpty(bean.qq)) {
            mEdtQQ.setText(bean.qq)
        }
        if (!StringUtils.isEmpty(bean.region)) {
            region = bean.region
            mTvRegion.text = bean.region
        }
        if (!StringUtils.isEmpty(bean.address)) {
            mEdtAddress.setText(bean.address)
        }
        if (!StringUtils.isEmpty(bean.provinceid)) {
            provinceId = bean.provinceid
        }
        if (!StringUtils.isEmpty(bean.cityid)) {
            cityId = bean.cityid
        }
        if (!StringUtils.isEmpty(bean.areaid)) {
            areaId = bean.areaid
        }
        // The role is copied as it comes; any value other than 1 or 2 leaves both buttons
        // unchecked.
        role = bean.role1
        when (bean.role1) {
            1 -> {
                mRbStudent.isChecked = true
            }
            2 -> {
                mRbNormal.isChecked = true
            }
        }
        if (!StringUtils.isEmpty(bean.sample_realname)) {
            mEdtContact.setText(bean.sample_realname)
        }
    }

    /**
     * After each edit it warns once the trimmed text is longer than 120 characters, but it does
     * not cut the text. Typing a 121st character, and every character after it, shows the toast
     * again.
     */
    inner class AddressWatcher: TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val address = mEdtAddress.text.toString().trim()
            if (address.length > 120) {
                ToastUtils.showShort("最多120个字")
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }
}
