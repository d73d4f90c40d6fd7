/*
 * Static wrappers over ActivityUtils, so Java callers can start a screen by its class or close
 * every open activity.
 */
package unnamed

import android.app.Activity
import com.blankj.utilcode.util.ActivityUtils

/**
 * Starts screens from the top activity.
 */
object ActivityRouter {
    @JvmStatic
    fun start(cls: Class<out Activity>) {
        ActivityUtils.startActivity(cls)
    }

    @JvmStatic
    fun finishAllActivities() {
        ActivityUtils.finishAllActivities()
    }
}
