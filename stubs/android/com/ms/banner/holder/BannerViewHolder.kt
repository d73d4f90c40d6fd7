// Stand-in for com.ms.banner.holder.BannerViewHolder (com.ms.banner), not served by any registry: only the members
// this app calls, written from its callers.
package com.ms.banner.holder

import android.content.Context
import android.view.View

/** Makes one page: the banner calls createView and then, straight after, onBind for the same page. */
interface BannerViewHolder<T> {
    fun createView(context: Context?): View

    fun onBind(context: Context?, position: Int, data: T?)
}
