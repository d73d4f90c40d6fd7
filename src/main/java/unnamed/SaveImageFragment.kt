/*
 * Adds long-press saving to a photo preview page. A long press on the image, handled only while
 * its status is STATE_NORMAL, opens a bottom sheet whose save action calls
 * saveBmpWithPermissionCheck with the URL stored in the image's glide tag. The storage permission
 * callbacks here show toasts on denial and a rationale dialog that either proceeds with or cancels
 * the request. onRequestPermissionsResult forwards each result to the two-argument overload.
 * loadImage saves a given URL, choosing how to save by whether the URL contains .gif.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.jalrilio.previewpvlib.wight.SmoothImageView
import com.dalsavia.R
import permissions.dispatcher.PermissionRequest
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jalrilio.previewpvlib.view.BasePhotoFragment

class SaveImageFragment : BasePhotoFragment() {

    // gif 与其他图片分开处理
    fun loadImage(imgUrl: String) {
        // Any URL containing ".gif" is saved as it is, without the download step.
        if (imgUrl.contains(".gif")) {
            ImageSaver.saveOriginalImage(context!!, imgUrl)
        } else {
            ImageSaver.saveImage(context!!,imgUrl)
        }

    }

    //长按保存图片的 dialog
    fun showSaveDialog(imgUrl: String?) {
        val dialog = BottomSheetDialog(context!!)
        val view = View.inflate(context, R.layout.save_picture_layout, null)
        val tv_save: TextView = view.findViewById(R.id.tv_save)
        val tv_cancel: TextView = view.findViewById(R.id.tv_cancel)
        dialog.setContentView(view)
        dialog.show()
        tv_save.setOnClickListener {
            // A null URL just closes the sheet without saving anything.
            imgUrl?.let { saveBmpWithPermissionCheck(it) }
            dialog.dismiss()
        }
        tv_cancel.setOnClickListener { dialog.dismiss() }
    }


    fun onStoragePermissionDenied() {
        ToastUtils.showLong("存储权限被拒绝，您将无法保存文件")
    }

    fun onStoragePermissionNeverAsked() {
        ToastUtils.showLong("存储权限不会再次申请")
    }

    fun requestStoragePermission(request: PermissionRequest) {
        showRationaleDialog("保存图片需要存储权限", request)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageView.setOnLongClickListener {
            // Returning true still consumes the long press, so nothing else reacts to it while the
            // image is in another state.
            if (imageView.status != SmoothImageView.Status.STATE_NORMAL) return@setOnLongClickListener true
            //从ImageView的tag中加载图片显示Dialog---也是保存图片
            showSaveDialog(imageView.getTag(R.id.glide_img_tag).toString())
            true
        }
    }

    private fun showRationaleDialog(message: String, request: PermissionRequest) {
        val builder = AlertDialog.Builder(context!!)
        // The dialog is not cancelable, so the user must choose between proceeding and cancelling
        // the permission request.
        builder.setPositiveButton(
            "允许"
        ) { _, _ -> request.proceed() }.setNegativeButton(
            "拒绝"
        ) { _, _ -> request.cancel() }
            .setCancelable(false)
            .setMessage(message)
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
