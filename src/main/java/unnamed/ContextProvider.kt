/*
 * An interface that gives access to an Activity for code that needs one.
 */
package unnamed

import android.app.Activity

interface ContextProvider {
    val context: Activity
}
