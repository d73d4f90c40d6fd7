// Stand-in for com.umeng.socialize.UMShareAPI (Umeng share / sign-in SDK), not served by any registry: only the
// members this app calls. No QQ or WeChat app exists on this device, so getPlatformInfo answers onStart and
// then, on the main looper, onError saying the platform's app is not installed. Only a test may set
// testAccount; then sign-in answers onComplete with that account data instead.
package com.umeng.socialize

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.umeng.socialize.bean.SHARE_MEDIA

class UMShareAPI private constructor() {

    /**
     * Empty here, unlike Umeng, which passes the sign-in result on to the platform's handler.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    fun getPlatformInfo(activity: Activity, platform: SHARE_MEDIA, listener: UMAuthListener) {
        listener.onStart(platform)
        val account = testAccount
        Handler(Looper.getMainLooper()).post {
            if (account != null) {
                listener.onComplete(platform, ACTION, HashMap(account))
            } else {
                listener.onError(platform, ACTION, notInstalled(platform))
            }
        }
    }

    companion object {
        /** The action code passed to the listener; the app does not read it. */
        private const val ACTION = 0

        /** Set only by tests: the account data (e.g. "uid") that sign-in answers with; null = no app. */
        @JvmStatic
        var testAccount: Map<String, String>? = null

        @JvmStatic
        fun get(context: Context): UMShareAPI = UMShareAPI()

        internal fun notInstalled(platform: SHARE_MEDIA): Exception =
            IllegalStateException(if (platform == SHARE_MEDIA.QQ) "本机未安装QQ" else "本机未安装微信")
    }
}
