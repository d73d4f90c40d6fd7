// Stand-in for com.umeng.socialize.PlatformConfig (Umeng share SDK), not served by any registry: only the
// members this app calls. No platform is reached, so the app ids are accepted and not used.
package com.umeng.socialize

object PlatformConfig {
    @JvmStatic
    fun setQQZone(appId: String, appKey: String) {
    }

    @JvmStatic
    fun setWeixin(appId: String, appSecret: String) {
    }
}
