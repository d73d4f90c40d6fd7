package unnamed

import android.app.Activity
import com.blankj.utilcode.util.ActivityUtils

/**
 * Starts screens from the top activity; start, startActivity and open are the same call.
 */
object ActivityRouter {
    @JvmStatic
    fun startActivity(cls: Class<out Activity>) {
        ActivityUtils.startActivity(cls)
    }

    @JvmStatic
    fun start(cls: Class<out Activity>) = startActivity(cls)

    @JvmStatic
    fun open(cls: Class<out Activity>) = startActivity(cls)

    @JvmStatic
    fun finishAllActivities() {
        ActivityUtils.finishAllActivities()
    }
}
