// Stand-in for com.umeng.analytics.MobclickAgent (Umeng analytics SDK), not served by any registry: only the
// members this app calls. The analytics service is not rebuilt: it accepts the calls and does nothing else.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {
    @JvmStatic
    fun onResume(context: Context) {
    }

    @JvmStatic
    fun onPause(context: Context) {
    }
}
