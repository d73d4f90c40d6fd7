package unnamed

import android.app.Activity
import android.content.Context
import android.os.Build

object NotchUtil {
    /** Whether the activity's window has a display cutout (API 28+); false for other contexts. */
    fun hasNotch(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || context !is Activity) return false
        // rootWindowInsets is null until the decor view is attached, so an early call returns
        // false.
        return context.window?.decorView?.rootWindowInsets?.displayCutout != null
    }
}
