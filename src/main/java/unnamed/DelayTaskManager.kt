package unnamed

import android.os.Handler
import android.os.Looper

/**
 * Runs a callback once on the main thread after the given number of seconds.
 */
class DelayTaskManager private constructor() {
    interface DelayTaskCallback {
        fun execute()
    }

    private val handler = Handler(Looper.getMainLooper())

    fun schedule(seconds: Int, callback: DelayTaskCallback) {
        // e.g. 1 second waits 1000 ms; the Long multiply keeps large values from overflowing Int.
        handler.postDelayed({ callback.execute() }, seconds * 1000L)
    }

    /** Drops every pending task. */
    fun cancel() {
        // A null token matches every message on this handler, whoever posted it.
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        private val instance = DelayTaskManager()

        @JvmStatic
        fun getInstance(): DelayTaskManager = instance
    }
}
