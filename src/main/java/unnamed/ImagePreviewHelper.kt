/*
 * Records where thumbnails sit on screen and launches a paged image preview through the preview
 * library's builder. Callers build one ThumbViewInfo per image with buildThumbInfo. They then pass
 * the list and the starting index to openImagePreview.
 */
package unnamed

import android.app.Activity
import android.graphics.Rect
import android.view.View
import com.jalrilio.previewpvlib.enitity.ThumbViewInfo
import com.blankj.utilcode.util.BarUtils
import com.jalrilio.previewpvlib.PreviewBuilder

object ImagePreviewHelper {
    /**
     * Opens the preview at currentIndex with a numeric indicator, no drag, single fling, and not
     * fullscreen.
     */
    fun openImagePreview(activity: Activity, thumbList:List<ThumbViewInfo> ,currentIndex: Int){
        val builder = PreviewBuilder.from(activity);
        builder.setData(thumbList);
        builder.setCurrentIndex(currentIndex);
        builder.setUserFragment(SaveImageFragment::class.java)
        builder.setDrag(false)
        builder.setSingleFling(true)
        builder.setFullscreen(false)
        builder.setType(PreviewBuilder.IndicatorType.Number)
        builder.start();
    }

    fun buildThumbInfo(context: Activity, view:View, url:String):ThumbViewInfo{
        val rect = Rect()
        view.getGlobalVisibleRect(rect)
        val thumbViewInfo = ThumbViewInfo(url)
        // getGlobalVisibleRect gives window coordinates. Without a notch, both edges shift down by
        // the status bar height: with a 24px bar, top 100 becomes 124.
        if (!NotchUtil.hasNotch(context)) {
            rect.top += BarUtils.getStatusBarHeight()
            rect.bottom += BarUtils.getStatusBarHeight()
        }
        thumbViewInfo.setBounds(rect)
        return thumbViewInfo
    }
}
