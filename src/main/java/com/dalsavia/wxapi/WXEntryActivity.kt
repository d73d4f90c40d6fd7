/*
 * Adds nothing of its own; all behavior comes from WXCallbackActivity.
 */
package com.dalsavia.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity() {
}
