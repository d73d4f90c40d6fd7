/*
 * Guards MineFragment's QR code save behind the storage write permission.
 * saveBmpWithPermissionCheck saves at once if the permission is granted. Otherwise it shows a
 * rationale through requestStoragePermission when one is suggested, or requests the permission
 * with code 3. The fragment must forward the result to onRequestPermissionsResult to finish the
 * flow.
 */
package unnamed

import android.Manifest
import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils

private val permissions =
    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun MineFragment.saveBmpWithPermissionCheck() {

    if (PermissionUtils.hasSelfPermissions(requireActivity(), *permissions)) {
        saveQrCode()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *permissions)) {
        requestStoragePermission(MinePermissionRequest(this))
    } else {
        requestPermissions(
            permissions,
            3
        )
    }
}

fun MineFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        3 -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                saveQrCode()
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *permissions)) {
                showStorageNoRetryToast()

            } else {
                showStorageDeniedToast()
            }
        }
        else -> {
        }
    }
}

private class MinePermissionRequest(target: MineFragment) : PermissionRequest {

    /**
     * A weak reference keeps a pending rationale from holding the fragment; proceed and cancel do
     * nothing once the fragment is gone.
     */
    private val weakTarget: WeakReference<MineFragment> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        target.requestPermissions(permissions,  3)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.showStorageDeniedToast()
    }
}
