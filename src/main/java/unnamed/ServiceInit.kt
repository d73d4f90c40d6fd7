package unnamed

import android.app.Application

/**
 * Service set-up: builds the network client up front.
 */
object ServiceInit {
    fun init(app: Application) {
        // Called for its side effect; the returned instance is discarded.
        ApiManager.getInstance()
    }
}
