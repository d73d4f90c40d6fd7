package unnamed

import android.graphics.Color
import kotlin.math.roundToInt

object ColorUtils {
    /** The colour with its alpha scaled by factor (0..1). */
    @JvmStatic
    fun adjustAlpha(color: Int, factor: Float): Int {
        // e.g. alpha 200 with factor 0.5 gives 100; the colour channels are unchanged.
        val alpha = (Color.alpha(color) * factor).roundToInt()
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
    }
}
