/*
 * Drives the settings screen and the screens it opens, under Robolectric, against the server that
 * AppTestSupport runs. Each settings test logs a new user in with login() and opens MySettingAct
 * with settings(), which waits for the bindings to load. It then taps a row, builds the child
 * screen from the intent the tap queued, fills it in, submits it and waits with closes() until the
 * child finishes. Results are checked on the settings screen that is still open, on a newly built
 * one, and in SpUtils and on the server.
 */
package com.dalsavia

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.dalsavia.AppTestSupport.idleUntil
import com.dalsavia.AppTestSupport.loginAsNewUser
import com.dalsavia.AppTestSupport.server
import com.dalsavia.common.CommonWebActivity
import com.dalsavia.ui.activity.BindAccountAct
import com.dalsavia.ui.activity.BindPhoneAct
import com.dalsavia.ui.activity.CommunityAct
import com.dalsavia.ui.activity.LoginAct
import com.dalsavia.ui.activity.ModifyPwdAct
import com.dalsavia.ui.activity.MySettingAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.SpUtils
import java.time.Duration

/** J21 bind accounts, J23 settings, J27 community and web pages. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    /** Logs in through the login screen and lets its delayed close run, as it does before the user goes on. */
    private fun login(): String = loginAsNewUser().also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }

    /**
     * Builds and resumes a new MySettingAct, then runs the looper until the phone row no longer
     * shows its initial text. That change marks the member's bindings as loaded, and callers read
     * the rows only after it.
     */
    private fun settings(): MySettingAct {
        val screen = Robolectric.buildActivity(MySettingAct::class.java).setup().get()
        idleUntil("bindings") { screen.findViewById<TextView>(R.id.mTvPhone).text != "未绑定" }
        return screen
    }

    /**
     * Waits through AppTestSupport.until, labelled with the screen's class name, until the screen
     * reports isFinishing. The tests use this to know a submit went through before they check the
     * settings screen.
     */
    private fun closes(screen: Activity) =
        AppTestSupport.until("${screen.javaClass.simpleName} closes") { screen.isFinishing }

    /**
     * Converts the TextView's text to a String, so assertEquals compares it with plain strings by
     * value.
     */
    private fun MySettingAct.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun bindAlipayWeChatAndBankFromSettings() {
        login()
        val screen = settings()
        // Each Triple holds the row to tap, the TextView that shows the bound account, and the
        // values to type in account, name, bank order. The first value is what the row must show
        // afterwards.
        val rows = listOf(
            Triple(R.id.mLLBindAliPay, R.id.mTvBindAli, listOf("ali@pay.example", "张三")),
            Triple(R.id.mLLBindWX, R.id.mTvBindWX, listOf("wx_zhang", "张三")),
            Triple(R.id.mLLBindBank, R.id.mTvBindBank, listOf("6222020200001234", "张三", "工商银行")))
        for ((row, shown, values) in rows) {
            screen.findViewById<View>(row).performClick()
            // The bind screen is built from the intent that the row tap queued, so it gets exactly
            // the extras the settings screen put in.
            val bind = Robolectric.buildActivity(BindAccountAct::class.java, shadowOf(screen).nextStartedActivity).setup().get()
            // zip stops at the shorter list. The Alipay and WeChat rows fill only account and name
            // and leave the bank field as it is, while the bank row fills all three.
            listOf(R.id.mEdtAccount, R.id.mEdtName, R.id.mEdtBank).zip(values).forEach { (id, v) ->
                bind.findViewById<EditText>(id).setText(v)
            }
            bind.findViewById<TextView>(R.id.mTvBind).performClick()
            closes(bind)
            // The open settings screen shows the new account once the bind screen has closed,
            // without being rebuilt.
            assertEquals(values[0], screen.text(shown))
        }
        // a fresh settings screen reads the bindings back from the stand-in
        val again = settings()
        // Comparing the lists checks all three rows at once. A newly loaded screen shows the
        // account typed for each row, so the bindings were kept beyond the first screen's own
        // state.
        assertEquals(rows.map { it.third[0] }, rows.map { again.text(it.second) })
    }

    @Test
    fun settingsShowPhoneOpenChangePasswordBindPhoneAndLogOut() {
        val mobile = login()
        val screen = settings()
        // The phone row masks the middle of the number. For 13800001234 it keeps 138, adds four
        // asterisks and ends with 1234.
        assertEquals(mobile.take(3) + "****" + mobile.takeLast(4), screen.text(R.id.mTvPhone))
        screen.findViewById<TextView>(R.id.mTvModifyPwd).performClick()
        assertEquals(ModifyPwdAct::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        // the phone row opens the bind-phone screen: a new number, its SMS code and a password
        val token = SpUtils.getString("token")
        val next = AppTestSupport.newMobile()
        screen.findViewById<View>(R.id.mLLBindPhone).performClick()
        val bind = Robolectric.buildActivity(BindPhoneAct::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        bind.findViewById<EditText>(R.id.mEdtAccount).setText(next)
        bind.findViewById<TextView>(R.id.mTvGetCode).performClick()
        // The code request is asynchronous, so the looper runs until the server has recorded a
        // code for the new number. That same code is then typed in.
        idleUntil("sms code") { server.lastSmsCode(next) != null }
        bind.findViewById<EditText>(R.id.mEdtCode).setText(server.lastSmsCode(next))
        bind.findViewById<EditText>(R.id.mEdtPwd).setText("secret2")
        bind.findViewById<TextView>(R.id.mTvConfirm).performClick()
        closes(bind)
        // Binding the new phone stores a different token in SpUtils in place of the old one.
        assertNotEquals(token, SpUtils.getString("token"))
        assertEquals(next.take(3) + "****" + next.takeLast(4), settings().text(R.id.mTvPhone))
        // A direct login on the server with the new number and password shows that the account
        // itself changed, not only the local display.
        assertEquals(next, AppTestSupport.post("login", "oath_type" to 0, "mobile" to next, "password" to "secret2").getAsJsonObject("data")["mobile"].asString)

        // Logout is tested on the first settings screen, which is still open. The tap clears
        // is_login and the token, finishes the screen and starts LoginAct.
        screen.findViewById<TextView>(R.id.mTvLogout).performClick()
        assertFalse(SpUtils.getBoolean("is_login", false))
        assertEquals("", SpUtils.getString("token"))
        assertTrue(screen.isFinishing)
        assertEquals(LoginAct::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun communityAndWebPages() {
        // The community screen is opened with no login first, and only its title is checked.
        val community = Robolectric.buildActivity(CommunityAct::class.java).setup().get()
        assertEquals("网模社区", community.findViewById<TextView>(R.id.tv_title).text)

        // CommonWebActivity takes its address and title from the url and title extras. Both must
        // reach the title bar and the WebView.
        val intent = Intent(community, CommonWebActivity::class.java).putExtra("url", "https://www.app.example/help.html").putExtra("title", "帮助")
        val web = Robolectric.buildActivity(CommonWebActivity::class.java, intent).setup().get()
        assertEquals("帮助", web.findViewById<TextView>(R.id.tv_title).text)
        assertEquals("https://www.app.example/help.html", shadowOf(web.findViewById<WebView>(R.id.mWebView)).lastLoadedUrl)

        // a deep link opens its own address
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/notice.html"))
        // This ACTION_VIEW intent has no url extra, so the page address has to come from the
        // intent's data uri.
        val linked = Robolectric.buildActivity(CommonWebActivity::class.java, link).setup().get()
        assertEquals("https://www.app.example/notice.html", shadowOf(linked.findViewById<WebView>(R.id.mWebView)).lastLoadedUrl)
    }
}
