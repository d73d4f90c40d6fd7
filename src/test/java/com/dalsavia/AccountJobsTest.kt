/*
 * Drives the register, login, password-reset and password-change screens under Robolectric against
 * the shared backend from AppTestSupport, typing into fields and tapping buttons by view id. Each
 * test takes a fresh number from newMobile, so accounts on the server never clash between tests.
 * Replies arrive on HTTP threads, so each check after a tap waits with idleUntil or closes instead
 * of asserting at once. Outcomes are read from toasts, the latest dialog's texts, the is_login and
 * token settings, and direct POSTs to the backend.
 */
package com.dalsavia

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.dalsavia.AppTestSupport.idleUntil
import com.dalsavia.AppTestSupport.latestToast
import com.dalsavia.AppTestSupport.newMobile
import com.dalsavia.AppTestSupport.post
import com.dalsavia.AppTestSupport.register
import com.dalsavia.AppTestSupport.server
import com.dalsavia.AppTestSupport.settle
import com.dalsavia.common.CommonWebActivity
import com.dalsavia.ui.activity.ForgetPwdAct
import com.dalsavia.ui.activity.LoginAct
import com.dalsavia.ui.activity.ModifyPwdAct
import com.dalsavia.ui.activity.RegisterAct
import com.umeng.socialize.UMShareAPI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.SpUtils
import java.time.Duration

/** J2–J5: register, log in (password, WeChat then bind phone), reset and change the password. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    @After
    fun noAccount() {
        // One test sets a fake sign-in account; clearing it keeps other tests on the no-account
        // path, where the WeChat tap fails.
        UMShareAPI.testAccount = null
    }

    /**
     * setup runs create, start and resume, so the views exist and their click handlers are wired
     * before anything is typed.
     */
    private fun <A : Activity> open(cls: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(cls, intent).setup().get()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.tap(id: Int) = findViewById<TextView>(id).performClick()

    /** The message the loading dialog shows (the stand-in's answer as the screen shows it). */
    private fun shownResult(): String =
        ShadowDialog.getLatestDialog()?.window?.decorView?.let { AppTestSupport.texts(it).joinToString() } ?: ""

    /** Waits for [screen] to finish; the screens close after DelayTaskManager's delay, so the clock moves on. */
    private fun closes(screen: Activity) =
        AppTestSupport.until("${screen.javaClass.simpleName} closes") { screen.isFinishing }

    /**
     * Logs in through the API, not the screen; only a code of 200 counts as success.
     */
    private fun loginOk(mobile: String, password: String) =
        post("login", "oath_type" to 0, "mobile" to mobile, "password" to password)["code"].asInt == 200

    /** Asks this screen for an SMS code and types in the one the stand-in sent. */
    private fun Activity.typeSmsCode(mobile: String) {
        type(R.id.mEdtAccount, mobile)
        tap(R.id.mTvGetCode)
        // The code exists only after the server has handled the request the tap sent, so wait for
        // it before reading it.
        idleUntil("sms code") { server.lastSmsCode(mobile) != null }
        type(R.id.mEdtCode, server.lastSmsCode(mobile)!!)
    }

    @Test
    fun registerWithSmsAndInviteCodeLogsIn() {
        val inviter = newMobile()
        register(inviter)
        // The inviter logs in through the API only to get an invitation code and a token for
        // reading their credit later.
        val inviterLogin = post("login", "oath_type" to 0, "mobile" to inviter, "password" to "secret1")["data"].asJsonObject
        val code = inviterLogin["invitation_code"].asString
        val mobile = newMobile()
        val screen = open(RegisterAct::class.java)
        assertEquals("用户注册", screen.findViewById<TextView>(R.id.tv_title).text)
        screen.typeSmsCode(mobile)
        screen.type(R.id.mEdtPwd, "secret1")
        screen.type(R.id.mEdtInviteCode, code)
        screen.findViewById<CheckBox>(R.id.mCBox).isChecked = true
        screen.tap(R.id.mTvRegister)
        // Registration logs the new user in by itself, which sets is_login to true.
        idleUntil("auto-login") { SpUtils.getBoolean("is_login", false) }
        assertEquals(mobile, unnamed.UserCache.getUserInfo()!!.mobile)
        // Registering with the invitation code credits the inviter: credit1 comes back as the
        // string "10".
        assertEquals("10", post("getMyCredit", token = inviterLogin["token"].asString)["data"].asJsonObject["credit1"].asString)
        closes(screen)

        // the agreement links open the web page with their title and address
        val again = open(RegisterAct::class.java)
        val agree = again.findViewById<TextView>(R.id.mTvAgree)
        val spans = (agree.text as Spanned).getSpans(0, agree.text.length, ClickableSpan::class.java)
        // Each clickable span in the agreement text starts one activity; clicking them in order
        // collects two intents, the agreement first and the privacy policy second.
        val opened = spans.map { span ->
            span.onClick(agree)
            shadowOf(again).nextStartedActivity
        }
        assertEquals(listOf("用户协议", "隐私政策"), opened.map { it.getStringExtra("title") })
        assertTrue(opened.all { it.component!!.className == CommonWebActivity::class.java.name })
        assertEquals("https://www.app.example/privacy.html", opened[1].getStringExtra("url"))
    }

    @Test
    fun registerChecksInputAndShowsWrongSmsCode() {
        val screen = open(RegisterAct::class.java)
        // Each tap fails at one check, so the toasts show the order of the checks: an empty
        // mobile, then a five-character password, then the unticked agreement box.
        screen.tap(R.id.mTvRegister)
        assertEquals("手机号不能为空", latestToast())
        val mobile = newMobile()
        screen.typeSmsCode(mobile)
        screen.type(R.id.mEdtPwd, "12345")
        screen.tap(R.id.mTvRegister)
        assertEquals("密码不能少于6位", latestToast())
        screen.type(R.id.mEdtPwd, "secret1")
        screen.tap(R.id.mTvRegister)
        assertEquals("未同意用户协议和隐私条款", latestToast())
        screen.findViewById<CheckBox>(R.id.mCBox).isChecked = true
        // A wrong code is refused only by the server, so the refusal shows in the dialog text, not
        // in a toast, and no login happens.
        screen.type(R.id.mEdtCode, "000000")
        screen.tap(R.id.mTvRegister)
        idleUntil("refusal") { shownResult().contains("验证码错误") }
        assertFalse(SpUtils.getBoolean("is_login", false))
    }

    @Test
    fun loginByPasswordAndWrongPassword() {
        val mobile = newMobile()
        register(mobile)
        val screen = open(LoginAct::class.java)
        screen.type(R.id.mEdtAccount, mobile)
        screen.type(R.id.mEdtPwd, "wrong12")
        screen.tap(R.id.mTvLogin)
        // A wrong password leaves is_login false. The same screen then logs in with the right one
        // and stores a non-empty token.
        idleUntil("refusal") { shownResult().contains("密码错误") }
        assertFalse(SpUtils.getBoolean("is_login", false))
        screen.type(R.id.mEdtPwd, "secret1")
        screen.tap(R.id.mTvLogin)
        idleUntil("login") { SpUtils.getBoolean("is_login", false) }
        assertTrue(SpUtils.getString("token").isNotEmpty())
        closes(screen)
    }

    @Test
    fun weChatSignInThenBindPhone() {
        val login = open(LoginAct::class.java)
        login.tap(R.id.mWXLogin)
        // With no account set, the sign-in fails; settle gives the attempt time before the toast
        // is read.
        settle(200)
        assertEquals("登录失败 本机未安装微信", latestToast())

        val mobile = newMobile()
        // The uid is tied to the mobile, so the openid login at the end finds exactly this user.
        UMShareAPI.testAccount = mapOf("uid" to "wx-$mobile")
        login.tap(R.id.mWXLogin)
        var next: Intent? = null
        // Reading nextStartedActivity removes the intent from the queue, so it is kept in next the
        // first time it is non-null.
        idleUntil("bind phone screen") { shadowOf(login).nextStartedActivity?.also { next = it } != null }
        assertEquals(RegisterAct::class.java.name, next!!.component!!.className)
        val bind = open(RegisterAct::class.java, next)
        assertEquals("绑定手机号", bind.findViewById<TextView>(R.id.tv_title).text)
        bind.typeSmsCode(mobile)
        bind.type(R.id.mEdtPwd, "secret1")
        bind.findViewById<CheckBox>(R.id.mCBox).isChecked = true
        bind.tap(R.id.mTvRegister)
        idleUntil("logged in") { SpUtils.getBoolean("is_login", false) }
        // oath_type 2 logs in by openid; code 200 shows the uid is now bound to an account.
        assertEquals(200, post("login", "oath_type" to 2, "openid" to "wx-$mobile")["code"].asInt)
    }

    @Test
    fun resetForgottenPasswordBySmsCode() {
        val mobile = newMobile()
        register(mobile)
        val screen = open(ForgetPwdAct::class.java)
        screen.type(R.id.mEdtAccount, mobile)
        screen.tap(R.id.mTvGetCode)
        idleUntil("sms code") { server.lastSmsCode(mobile) != null }
        // A real code has been sent, but a wrong one is typed first so the server's refusal can be
        // seen before the right code goes in.
        screen.type(R.id.mEdtCode, "000000")
        screen.type(R.id.mEdtPwd, "newpass1")
        screen.tap(R.id.mTvConfirm)
        idleUntil("refusal") { shownResult().contains("验证码错误") }
        screen.type(R.id.mEdtCode, server.lastSmsCode(mobile)!!)
        screen.tap(R.id.mTvConfirm)
        closes(screen)
        assertTrue(loginOk(mobile, "newpass1"))
        assertFalse(loginOk(mobile, "secret1"))
    }

    @Test
    fun changePasswordAndItsRefusals() {
        val mobile = AppTestSupport.loginAsNewUser()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the login screen's delayed close runs
        val screen = open(ModifyPwdAct::class.java)
        screen.type(R.id.mEdtOldPwd, "secret1")
        screen.type(R.id.mEdtNewPwd, "newpass1")
        screen.type(R.id.mEdtRepeatPwd, "newpass2")
        // The repeated password differs from the new one, so the screen refuses with a toast
        // before any request is sent.
        screen.tap(R.id.mTvModify)
        assertEquals("密码输入不一致", latestToast())
        // The repeat now matches but the old password is wrong, so this time the server refuses
        // and its text shows in the dialog.
        screen.type(R.id.mEdtOldPwd, "wrong12")
        screen.type(R.id.mEdtRepeatPwd, "newpass1")
        screen.tap(R.id.mTvModify)
        idleUntil("refusal") { shownResult().contains("原密码错误") }
        screen.type(R.id.mEdtOldPwd, "secret1")
        screen.tap(R.id.mTvModify)
        closes(screen)
        assertTrue(loginOk(mobile, "newpass1"))
    }
}
