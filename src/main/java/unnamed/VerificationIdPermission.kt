/*
 * Runs the camera permission flow for VerificationIdAct: check, optional rationale, system
 * request, then dispatch of the result under REQUEST_SHOW_CAMERA_PERMISSIONS.
 */
package unnamed

import android.Manifest
import com.dalsavia.ui.activity.VerificationIdAct
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

const val REQUEST_SHOW_CAMERA_PERMISSIONS = 7

/**
 * Both camera and external-storage write must be granted before showCamera runs.
 */
val CAMERA_PERMISSIONS = arrayOf(Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun VerificationIdAct.showCameraWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *CAMERA_PERMISSIONS)) {
        showCamera()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *CAMERA_PERMISSIONS)) {
        showRationaleForCamera(VerificationIdCameraPermissionRequest(this))
    } else {
        ActivityCompat.requestPermissions(this, CAMERA_PERMISSIONS, REQUEST_SHOW_CAMERA_PERMISSIONS)
    }
}

/**
 * The activity must forward its results here; any other request code is ignored. A denial with no
 * rationale to show counts as never-ask-again, otherwise as a plain denial.
 */
fun VerificationIdAct.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_SHOW_CAMERA_PERMISSIONS -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showCamera()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *CAMERA_PERMISSIONS)) {
                    onCameraNeverAskAgain()
                } else {
                    onCameraDenied()
                }
            }
        }
    }
}
