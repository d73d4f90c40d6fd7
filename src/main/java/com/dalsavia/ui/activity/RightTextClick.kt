/*
 * Used for the toolbar's right text; its clicks open RegisterAct through ActivityRouter.
 */
package com.dalsavia.ui.activity

import android.view.View

import unnamed.ActivityRouter

/**
 * 注册点击事件
 */
object RightTextClick : View.OnClickListener {
    override fun onClick(v: View?) {
        ActivityRouter.start(RegisterAct::class.java)
    }
}
