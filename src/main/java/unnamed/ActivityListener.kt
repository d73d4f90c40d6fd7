/*
 * Once registered as lifecycle callbacks, it adds each activity to ActivityManager when created
 * and removes it when destroyed; it ignores every other lifecycle event.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps ActivityManager's stack in step with the activities' lifecycles.
 */
class ActivityListener : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        ActivityManager.getInstance().add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // remove also drops references the garbage collector has already cleared.
        ActivityManager.getInstance().remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
