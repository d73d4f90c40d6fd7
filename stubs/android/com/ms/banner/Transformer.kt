// Stand-in for com.ms.banner.Transformer (com.ms.banner), not served by any registry: only the members this app
// calls, written from its callers.
package com.ms.banner

import androidx.viewpager.widget.ViewPager

object Transformer {
    /** Plain sliding pages: every page keeps its normal look. */
    @JvmField
    val Default = ViewPager.PageTransformer { page, _ ->
        page.alpha = 1f
        page.translationX = 0f
        page.scaleX = 1f
        page.scaleY = 1f
    }
}
