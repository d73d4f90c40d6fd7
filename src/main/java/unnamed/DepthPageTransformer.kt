package unnamed

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/**
 * The depth page transformer: the page leaving to the left slides away, the one coming from the right fades
 * and grows in from behind.
 */
class DepthPageTransformer : ViewPager.PageTransformer {

    override fun transformPage(view: View, position: Float) {
        val pageWidth = view.width
        when {
            // Hidden once it is more than one page off to the left.
            position < -1 -> view.alpha = 0f
            position <= 0 -> {
                view.alpha = 1f
                view.translationX = 0f
                view.scaleX = 1f
                view.scaleY = 1f
            }
            position <= 1 -> {
                view.alpha = 1 - position
                // Cancels the pager's own slide, so the incoming page stays in place while it
                // fades and grows.
                view.translationX = pageWidth * -position
                // e.g. position 0.5 gives scale 0.875 and alpha 0.5.
                val scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - abs(position))
                view.scaleX = scaleFactor
                view.scaleY = scaleFactor
            }
            else -> view.alpha = 0f
        }
    }

    private companion object {
        const val MIN_SCALE = 0.75f
    }
}
