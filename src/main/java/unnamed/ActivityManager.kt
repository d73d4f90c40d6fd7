package unnamed

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The app's open activities, oldest first (kept by ActivityListener); `[size - 2]` is the screen
 * below the current one.
 */
class ActivityManager private constructor() {
    val activityStack: MutableList<WeakReference<Activity>> = ArrayList()

    val activities: List<WeakReference<Activity>>
        get() = activityStack

    fun add(activity: Activity) {
        activityStack.add(WeakReference(activity))
    }

    fun remove(activity: Activity) {
        activityStack.removeAll { it.get() == null || it.get() === activity }
    }

    fun finishActivity(cls: Class<out Activity>) {
        for (ref in activityStack.toList()) {
            val activity = ref.get()
            if (activity != null && activity.javaClass == cls) activity.finish()
        }
    }

    companion object {
        private val instance = ActivityManager()

        @JvmStatic
        fun getInstance(): ActivityManager = instance
    }
}
