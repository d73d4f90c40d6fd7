// Stand-in for com.umeng.socialize.ShareAction (Umeng share SDK), not served by any registry: only the members
// this app calls. No QQ or WeChat app exists on this device, so share() answers onStart and then, on the main
// looper, onError saying the platform's app is not installed. Only a test may set testShareSucceeds; then the
// share answers onResult instead.
package com.umeng.socialize

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

class ShareAction(context: Context) {
    private var platform: SHARE_MEDIA? = null
    private var listener: UMShareListener? = null

    fun setPlatform(platform: SHARE_MEDIA): ShareAction {
        this.platform = platform
        return this
    }

    /**
     * The image is ignored here, unlike Umeng's ShareAction, which adds it to the share.
     */
    fun withMedia(image: UMImage): ShareAction = this

    fun setCallback(listener: UMShareListener): ShareAction {
        this.listener = listener
        return this
    }

    fun share() {
        val platform = platform!!
        val listener = listener ?: return
        listener.onStart(platform)
        val succeeds = testShareSucceeds
        Handler(Looper.getMainLooper()).post {
            if (succeeds) listener.onResult(platform) else listener.onError(platform, UMShareAPI.notInstalled(platform))
        }
    }

    companion object {
        /** Set only by tests: true makes a share answer onResult. */
        @JvmStatic
        var testShareSucceeds: Boolean = false
    }
}
