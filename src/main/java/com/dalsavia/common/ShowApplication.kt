/*
 * Initialises shared libraries once per process, in order: utilities, MMKV, SpUtils, AppInit,
 * Umeng with logging off, an ActivityListener on the Dispatcher, then ServiceInit.
 */
package com.dalsavia.common

import android.app.Application

import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig

import unnamed.ActivityListener
import unnamed.AppInit
import unnamed.Dispatcher
import unnamed.ServiceInit
import unnamed.SpUtils

class ShowApplication : Application() {

    /**
     * Runs at construction, before onCreate, so the share platform keys are registered before any
     * initialisation below.
     */
    init {
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY")
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET")
    }

    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        MMKV.initialize(this)
        SpUtils.init(this)
        AppInit.init(this)
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.setLogEnabled(false)
        Dispatcher.getInstance().register(ActivityListener())
        ServiceInit.init(this);
    }
}
