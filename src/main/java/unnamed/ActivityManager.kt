package unnamed

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The app's open activities, oldest first (kept by ActivityListener); `[size - 2]` is the screen
 * below the current one.
 */
class ActivityManager private constructor() {
    /**
     * Weak references let an activity be collected even while its entry remains.
     */
    val activities: MutableList<WeakReference<Activity>> = ArrayList()

    fun add(activity: Activity) {
        activities.add(WeakReference(activity))
    }

    fun remove(activity: Activity) {
        activities.removeAll { it.get() == null || it.get() === activity }
    }

    fun finishActivity(cls: Class<out Activity>) {
        // Iterates a copy, so the list can change during the loop.
        for (ref in activities.toList()) {
            val activity = ref.get()
            // Matches the exact class only, so subclasses of cls are not finished.
            if (activity != null && activity.javaClass == cls) activity.finish()
        }
    }

    companion object {
        private val instance = ActivityManager()

        @JvmStatic
        fun getInstance(): ActivityManager = instance
    }
}
