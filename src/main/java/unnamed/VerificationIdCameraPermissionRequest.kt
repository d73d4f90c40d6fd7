/*
 * Pending camera permission request shown with a rationale: proceed asks the system for
 * CAMERA_PERMISSIONS, cancel reports denial to the activity.
 */
package unnamed

import com.dalsavia.ui.activity.VerificationIdAct
import java.lang.ref.WeakReference
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionRequest

class VerificationIdCameraPermissionRequest(target: VerificationIdAct) : PermissionRequest {

    /**
     * Held weakly so a pending rationale does not keep the activity alive; both methods do nothing
     * once it is gone.
     */
    private val weakTarget: WeakReference<VerificationIdAct> = WeakReference(target)

    override fun proceed() {
        val showTarget = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(showTarget, CAMERA_PERMISSIONS, REQUEST_SHOW_CAMERA_PERMISSIONS)
    }

    override fun cancel() {
        val showTarget = weakTarget.get() ?: return
        showTarget.onCameraDenied()
    }
}
