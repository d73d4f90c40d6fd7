/*
 * Lets InfoSettingAct resume or abandon a camera permission request after its rationale has been
 * shown.
 */
package unnamed

import com.dalsavia.ui.activity.InfoSettingAct
import java.lang.ref.WeakReference
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionRequest

internal class InfoSettingCameraPermissionRequest(target: InfoSettingAct) :
    PermissionRequest {

    /**
     * Held weakly so a pending request never keeps the activity alive; if the activity has been
     * collected, both calls do nothing.
     */
    private val activityRef = WeakReference(target)

    override fun cancel() {
        val activity = activityRef.get() ?: return
        activity.onCameraDenied()
    }

    override fun proceed() {
        val activity = activityRef.get() ?: return
        ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, REQUEST_CAMERA)
    }
}
