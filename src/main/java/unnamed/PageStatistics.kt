package unnamed

import android.util.Log

/**
 * Analytics hook for a page becoming visible; it only logs.
 */
object PageStatistics {
    fun onPageVisible() {
        // Logs at debug level under the PageStatistics tag and records nothing else.
        Log.d("PageStatistics", "page visible")
    }
}
