/*
 * Runs the storage-permission flow for InviteFragment and calls onShareClick once the permission
 * is held. saveBmpWithPermissionCheck proceeds at once, shows a rationale through
 * requestStoragePermission, or asks the system directly. The system's answer comes back through
 * onRequestPermissionsResult, matched by REQUEST_PERMISSION_STORAGE.
 */
package unnamed

import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils

private const val REQUEST_PERMISSION_STORAGE = 2

/**
 * 请求保存bmp权限
 */
internal fun InviteFragment.saveBmpWithPermissionCheck() {
    val context = requireActivity()
    if (PermissionUtils.hasSelfPermissions(context, *STORAGE_PERMISSIONS)) {
        onShareClick()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *STORAGE_PERMISSIONS)) {
        requestStoragePermission(InvitePermissionRequest(this))
    } else {
        requestPermissions(STORAGE_PERMISSIONS, REQUEST_PERMISSION_STORAGE)
    }
}

/**
 * 权限回调
 */
internal fun InviteFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    if (requestCode == REQUEST_PERMISSION_STORAGE) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            onShareClick()
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *STORAGE_PERMISSIONS)) {
            onStoragePermissionNeverAsk()
        } else {
            onStoragePermissionDenied()
        }
    }
}

/**
 * 避免内存泄漏
 */
private class InvitePermissionRequest(target: InviteFragment) : PermissionRequest {

    /**
     * The weak reference stops a pending request from keeping a destroyed fragment alive; proceed
     * and cancel do nothing once it has been collected.
     */
    private val targetRef: WeakReference<InviteFragment> = WeakReference(target)

    override fun proceed() {
        val fragment = targetRef.get() ?: return
        fragment.requestPermissions(STORAGE_PERMISSIONS, REQUEST_PERMISSION_STORAGE)
    }

    override fun cancel() {
        val fragment = targetRef.get() ?: return
        fragment.onStoragePermissionDenied()
    }

}
