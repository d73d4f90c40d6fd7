/*
 * Gates InfoSettingAct's camera action on a runtime permission. If the permission is already
 * granted, showCamera runs at once. Otherwise the rationale is shown with an
 * InfoSettingCameraPermissionRequest, or the system prompt is raised directly. The prompt's
 * outcome comes back through onRequestPermissionsResult, which the activity must call from its own
 * permission callback.
 */
package unnamed

import com.dalsavia.ui.activity.InfoSettingAct
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

/**
 * Request code that routes the prompt result to the camera branch below; any other code is
 * ignored.
 */
internal const val REQUEST_CAMERA = 1


internal fun InfoSettingAct.showCameraWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *CAMERA_PERMISSIONS)) {
        showCamera()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *CAMERA_PERMISSIONS)) {
            showRationaleForCamera(InfoSettingCameraPermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, CAMERA_PERMISSIONS, REQUEST_CAMERA)
        }
    }
}

internal fun InfoSettingAct.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_CAMERA -> {

            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showCamera()
            } else {
                if (PermissionUtils.shouldShowRequestPermissionRationale(this, *CAMERA_PERMISSIONS)) {
                    // If the rationale can still be shown, this was a plain denial; otherwise the
                    // user has blocked further prompts.
                    onCameraDenied()
                } else {
                    onCameraNeverAskAgain()
                }
            }
        }
        else -> {

        }
    }
}
