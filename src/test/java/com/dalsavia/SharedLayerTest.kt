/*
 * Checks how VersionPresenter reads the server's response envelope and which codes it accepts. It
 * also follows what happens when the server no longer accepts the saved token. The first two tests
 * call the presenter directly. The third ends the user's session on the server, opens MainActivity
 * and follows the dialog that appears through to the login screen.
 */
package com.dalsavia

import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalsavia.ui.activity.LoginAct
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import retrofit2.Response
import unnamed.RxBus
import unnamed.SpUtils
import unnamed.UserInfoChangedEvent
import unnamed.VersionPresenter

/** Issue 4's shared layer: the response envelope and its codes, and the logout on an expired login. */
@RunWith(RobolectricTestRunner::class)
class SharedLayerTest {

    private val presenter = VersionPresenter()

    /**
     * Collects the texts of every dialog that is still showing, from any screen, so a wait can
     * look for a message wherever it appears.
     */
    private fun shownTexts() = ShadowDialog.getShownDialogs().filter { it.isShowing }
        .flatMap { AppTestSupport.texts(it.window!!.decorView) }

    @Test
    fun parseResponseReadsTheEnvelope() {
        // code, msg and data are read from the JSON body, and data comes back as its JSON text
        // rather than as an object.
        val ok = presenter.parseResponse(Response.success("""{"code":200,"msg":"好","data":{"a":[1]}}"""))
        assertEquals(200, ok.code)
        assertEquals("好", ok.msg)
        assertEquals("""{"a":[1]}""", ok.data)
        // A null body gives code -1 and a body that is not JSON gives code 0, so the two failures
        // can be told apart.
        assertEquals(-1, presenter.parseResponse(Response.success<String>(null)).code)
        assertEquals(0, presenter.parseResponse(Response.success("<html>")).code)
    }

    @Test
    fun handleResponseCodeAcceptsOnly200() {
        val activity = Robolectric.buildActivity(LoginAct::class.java).setup().get()
        // Only 200 returns true, and 0, the code an unreadable body gets, returns false.
        assertTrue(presenter.handleResponseCode(activity, 200, Response.success("{}")))
        assertFalse(presenter.handleResponseCode(activity, 0, Response.success("{}")))
    }

    @Test
    fun expiredLoginShowsOneDialogThatLogsOut() {
        // Sets the privacy flag before anything launches, so MainActivity does not show that
        // prompt among the dialogs the test counts.
        SpUtils.put("is_first_show_privacy", false)
        val mobile = AppTestSupport.loginAsNewUser()
        // a password reset ends every session of the user on the server
        AppTestSupport.post("getSmsCode", "mobile" to mobile, "type" to 2)
        // The reset needs the SMS code the server recorded for the type 2 request just above.
        AppTestSupport.post("forgetPassword", "mobile" to mobile, "password" to "secret2",
            "code" to AppTestSupport.server.lastSmsCode(mobile)!!)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Selecting the third tab sends a request with the stale token, and the reply brings up
        // the login-expired message.
        activity.findViewById<TabLayout>(R.id.mTabLayout).getTabAt(2)!!.select()
        AppTestSupport.idleUntil("login expired") { shownTexts().contains("您的登录信息已失效，请重新登录") }
        // Posting the user-info event makes listeners reload. After settling, this activity must
        // still show a single dialog, not one for each rejected reply.
        RxBus.getDefault().post(UserInfoChangedEvent())
        AppTestSupport.settle(1000)
        // screens of earlier tests still listen on the bus: count this activity's dialogs only
        val mine = ShadowDialog.getShownDialogs().filter { d ->
            d.isShowing && generateSequence(d.context) { (it as? ContextWrapper)?.baseContext }.any { it === activity }
        }
        assertEquals(1, mine.size)

        val dialog = mine.single()
        findText(dialog.window!!.decorView, "确定").performClick()
        // The default is true here, so the check passes only if is_login was actually written as
        // false.
        assertFalse(SpUtils.getBoolean("is_login", true))
        assertEquals("", SpUtils.getString("token"))
        assertEquals(LoginAct::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /**
     * Depth-first search for a TextView whose text equals the given text. A leaf that does not
     * match throws, runCatching turns that into null so the next child is tried, and first()
     * throws when no child of a group matches.
     */
    private fun findText(view: View, text: String): View = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).asSequence()
            .mapNotNull { runCatching { findText(view.getChildAt(it), text) }.getOrNull() }.first()
        else -> throw NoSuchElementException(text)
    }
}
