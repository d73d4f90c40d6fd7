/*
 * Opens the forgot-password screen by passing ForgetPwdAct to ActivityRouter.start when clicked.
 */
package com.dalsavia.ui.activity

import android.view.View

import unnamed.ActivityRouter

/**
 * 忘记密码点击事件
 */
object ForgetPwdClick : View.OnClickListener {
    override fun onClick(v: View?) {
        ActivityRouter.start(ForgetPwdAct::class.java)
    }
}
