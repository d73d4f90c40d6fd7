/*
 * Holds one shared instance that registers lifecycle callbacks on the application obtained from
 * Utils, so callers need no Application reference of their own.
 */
package unnamed

import android.app.Application
import com.blankj.utilcode.util.Utils

/**
 * Registers activity lifecycle callbacks on the application.
 */
class Dispatcher private constructor() {
    fun register(callbacks: Application.ActivityLifecycleCallbacks) {
        Utils.getApp().registerActivityLifecycleCallbacks(callbacks)
    }

    companion object {
        private val instance = Dispatcher()

        @JvmStatic
        fun getInstance(): Dispatcher = instance
    }
}
