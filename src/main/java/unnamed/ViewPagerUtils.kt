package unnamed

import androidx.viewpager.widget.ViewPager

object ViewPagerUtils {
    /** Keeps the pages on both sides of the current one alive (the region picker has three). */
    fun setup(viewPager: ViewPager) {
        // With a limit of 2, all three pages stay alive even from either end page.
        viewPager.offscreenPageLimit = 2
    }
}
