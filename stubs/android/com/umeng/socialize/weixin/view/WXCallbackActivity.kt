// Stand-in for com.umeng.socialize.weixin.view.WXCallbackActivity (Umeng WeChat SDK), not served by any
// registry: the base of the app's wxapi.WXEntryActivity. WeChat never calls back here, so it has no members.
package com.umeng.socialize.weixin.view

import android.app.Activity

open class WXCallbackActivity : Activity()
