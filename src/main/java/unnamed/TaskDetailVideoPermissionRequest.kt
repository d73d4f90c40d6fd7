/*
 * Either asks the system for videoPermissions with request code 6 or reports denial through
 * onCameraDenied, all on a TaskDetailAct it holds only weakly.
 */
package unnamed

import androidx.core.app.ActivityCompat
import com.dalsavia.ui.activity.TaskDetailAct
import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

class TaskDetailVideoPermissionRequest(target: TaskDetailAct) : PermissionRequest {
	@JvmField
	val weakTarget: WeakReference<TaskDetailAct>

	init {
		weakTarget = WeakReference(target)
	}

	override fun proceed() {
		// Once the activity has been collected, neither proceed nor cancel does anything.
		val target = weakTarget.get() ?: return
		// 6 is the request code for the camera permission
		ActivityCompat.requestPermissions(target, videoPermissions, 6)
	}

	override fun cancel() {
		val target = weakTarget.get() ?: return
		target.onCameraDenied()
	}
}
