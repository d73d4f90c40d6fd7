// Stand-in for com.ms.banner.listener.OnBannerClickListener (com.ms.banner), not served by any registry: only the
// members this app calls, written from its callers.
package com.ms.banner.listener

fun interface OnBannerClickListener {
    /** [list] is the list given to Banner.setPages, [position] the tapped page's index in it. */
    fun onBannerClick(list: List<*>, position: Int)
}
