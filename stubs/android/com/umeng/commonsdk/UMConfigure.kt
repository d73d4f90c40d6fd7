// Stand-in for com.umeng.commonsdk.UMConfigure (Umeng analytics SDK), not served by any registry: only the
// members this app calls. The analytics service is not rebuilt: it accepts the calls and does nothing else.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    @JvmStatic
    fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String) {
    }

    @JvmStatic
    fun setLogEnabled(enabled: Boolean) {
    }
}
