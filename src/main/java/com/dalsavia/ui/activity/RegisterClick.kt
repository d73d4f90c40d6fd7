/*
 * Opens the registration screen through ActivityRouter.start whenever its view is clicked.
 */
package com.dalsavia.ui.activity

import android.view.View

import unnamed.ActivityRouter

/**
 * 注册点击事件
 */
object RegisterClick : View.OnClickListener {
    override fun onClick(v: View?) {
        ActivityRouter.start(RegisterAct::class.java)
    }
}
