// Stand-in for com.umeng.socialize.bean.SHARE_MEDIA (Umeng share SDK), not served by any registry: only the
// platforms this app names.
package com.umeng.socialize.bean

enum class SHARE_MEDIA { QQ, WEIXIN, WEIXIN_CIRCLE }
