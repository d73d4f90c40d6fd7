/*
 * Resumes or cancels a photo permission request for TaskDetailAct after a rationale. It holds the
 * activity weakly and does nothing once it is gone.
 */
package unnamed

import com.dalsavia.ui.activity.TaskDetailAct
import java.lang.ref.WeakReference
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionRequest

class TaskDetailCameraPermissionRequest(target:TaskDetailAct):PermissionRequest{
    private val targetRef: WeakReference<TaskDetailAct> = WeakReference(target)
    override fun proceed() {
        val target = targetRef.get() ?: return
        // Request code 5 routes the result to the photo branch of onRequestPermissionsResult.
        ActivityCompat.requestPermissions(
            target, capturePermissions,
            5
        )
    }

    override fun cancel() {
        val target = targetRef.get()?:return
        target.onCameraDenied()
    }

}
