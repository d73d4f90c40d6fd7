// Stand-in for the image-preview library's starter (GPreviewBuilder-like PreviewBuilder), which the first
// commit does not hold: only the members this app calls, written from its callers. start() opens
// PreviewActivity on the given items. Drag-to-close is not provided (the app turns it off), and the
// indicator is always the "n/total" text (the app asks for IndicatorType.Number).
package com.jalrilio.previewpvlib

import android.app.Activity
import android.content.Intent
import com.jalrilio.previewpvlib.enitity.ThumbViewInfo
import com.jalrilio.previewpvlib.view.BasePhotoFragment

class PreviewBuilder private constructor(private val activity: Activity) {

    enum class IndicatorType { Dot, Number }

    private val intent = Intent(activity, PreviewActivity::class.java)

    fun setData(list: List<ThumbViewInfo>): PreviewBuilder {
        intent.putParcelableArrayListExtra(PreviewActivity.KEY_ITEMS, ArrayList(list))
        return this
    }

    fun setCurrentIndex(index: Int): PreviewBuilder {
        intent.putExtra(PreviewActivity.KEY_INDEX, index)
        return this
    }

    fun setUserFragment(fragmentClass: Class<out BasePhotoFragment>): PreviewBuilder {
        intent.putExtra(PreviewActivity.KEY_FRAGMENT, fragmentClass)
        return this
    }

    fun setDrag(drag: Boolean): PreviewBuilder = this

    /** true: a tap on an image closes the preview. */
    fun setSingleFling(singleFling: Boolean): PreviewBuilder {
        intent.putExtra(BasePhotoFragment.KEY_SINGLE_FLING, singleFling)
        return this
    }

    fun setFullscreen(fullscreen: Boolean): PreviewBuilder {
        intent.putExtra(PreviewActivity.KEY_FULLSCREEN, fullscreen)
        return this
    }

    fun setType(type: IndicatorType): PreviewBuilder = this

    fun start() {
        activity.startActivity(intent)
    }

    companion object {
        @JvmStatic
        fun from(activity: Activity): PreviewBuilder = PreviewBuilder(activity)
    }
}
