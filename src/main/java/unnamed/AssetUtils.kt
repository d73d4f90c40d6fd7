package unnamed

import android.content.Context
import com.blankj.utilcode.util.ResourceUtils

/**
 * Callers get an empty string for a missing file and for an empty one alike.
 */
object AssetUtils {
    /** The text of an assets file ("" when it cannot be read). */
    fun readAsset(context: Context?, name: String): String = ResourceUtils.readAssets2String(name) ?: ""
}
