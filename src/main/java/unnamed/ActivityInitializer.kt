package unnamed

import android.app.Activity
import com.blankj.utilcode.util.BarUtils

/**
 * Per-screen window set-up: a transparent status bar, which BaseActivity pads its toolbar under.
 */
object ActivityInitializer {
    fun init(activity: Activity) {
        // After this, content draws under the status bar, so layouts must pad themselves.
        BarUtils.transparentStatusBar(activity)
    }
}
