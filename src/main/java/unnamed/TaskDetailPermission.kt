/*
 * Adds permission-checked photo and video capture entry points to TaskDetailAct and routes
 * permission results back to it. Each entry point runs the capture at once if camera and storage
 * permissions are held. Otherwise it shows a rationale with a resumable request object when the
 * platform asks for one, or requests the permissions directly. The activity must forward results
 * to onRequestPermissionsResult. That function maps each request code back to its capture or to
 * the denied and never-ask-again handlers.
 */
package unnamed

import android.Manifest
import com.dalsavia.ui.activity.TaskDetailAct
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

// Request codes: 5 for photo capture, 6 for video capture
val capturePermissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
/**
 * Video uses the same two permissions as photo, but with its own array and request code 6.
 */
val videoPermissions=arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
fun TaskDetailAct.showCameraCaptureWithPermissionCheck(){
    if (PermissionUtils.hasSelfPermissions(this, *capturePermissions)) {
        showCameraCapture()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *capturePermissions)) {
            showRationaleForCamera(TaskDetailCameraPermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(
                this, capturePermissions,
                5
            )
        }
    }
}
fun TaskDetailAct.showCameraVideoWithPermissionCheck(){
    if (PermissionUtils.hasSelfPermissions(this, *videoPermissions)) {
        showCameraVideo()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *videoPermissions)) {
            showRationaleForCamera(TaskDetailVideoPermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(
                this, videoPermissions,
                6
            )
        }
    }
}
fun TaskDetailAct.onRequestPermissionsResult(requestCode:Int,grantResults:IntArray){
    when (requestCode) {
        5 -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showCameraCapture()
            } else {
                // When a denial comes with no rationale offered, the user has chosen not to be
                // asked again, so the never-ask-again handler runs instead of onCameraDenied.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *capturePermissions)) {
                    onCameraNeverAskAgain()
                } else {
                    onCameraDenied()
                }
            }
        }
        6 -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showCameraVideo()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *videoPermissions)) {
                    onCameraNeverAskAgain()
                } else {
                    onCameraDenied()
                }
            }
        }
    }
}
