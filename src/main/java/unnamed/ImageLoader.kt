package unnamed

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * Loads images into views with Glide; calls without a context or view do nothing.
 */
object ImageLoader {

    fun load(context: Context?, url: String?, imageView: ImageView?) {
        if (context == null || imageView == null) return
        // Glide.with(context) ties the request to that context's lifecycle, so it stops when that
        // screen ends.
        Glide.with(context).load(url).into(imageView)
    }

    /** Round (circle-cropped) picture, for avatars and member headers. */
    fun loadAvatar(context: Context?, url: String?, imageView: ImageView?) {
        if (context == null || imageView == null) return
        Glide.with(context).load(url).apply(RequestOptions().circleCrop()).into(imageView)
    }
}
