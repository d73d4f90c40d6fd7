/*
 * Starts MainActivity under Robolectric and checks what the user meets first. That covers the
 * privacy popup and the preference it records, the three bottom tabs and the fragment each shows,
 * the version check's update dialog, and the tip after a first registration. Most tests set the
 * privacy flag to false beforehand, so the popup does not sit over the tabs and dialogs under
 * test. The first two tests leave the flag unset so they can test the popup itself. shownTexts
 * gathers the texts of every dialog still showing, and findText walks a view tree for an exact
 * text, throwing when nothing matches.
 */
package com.dalsavia

import android.graphics.drawable.StateListDrawable
import android.os.Process
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dalsavia.ui.activity.LoginAct
import com.dalsavia.ui.activity.RegisterAct
import com.google.android.material.tabs.TabLayout
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import unnamed.InviteFragment
import unnamed.MainTaskFragment
import unnamed.MineFragment
import unnamed.SpUtils

/** J1: the start screen — privacy popup, tabs, version check, first-login tip. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * setup drives the activity through create, start and resume before get returns it.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun tabs(activity: MainActivity) = activity.findViewById<TabLayout>(R.id.mTabLayout)

    /**
     * Only dialogs still showing count, because ShadowDialog keeps every dialog shown during the
     * test.
     */
    private fun shownTexts() = ShadowDialog.getShownDialogs().filter { it.isShowing }
        .flatMap { AppTestSupport.texts(it.window!!.decorView) }

    @Test
    fun firstStartAsksPrivacyOnceThenShowsThreeTabsAndHome() {
        val activity = start()
        val popup = ShadowDialog.getLatestDialog()
        assertTrue(popup.isShowing)
        popup.findViewById<View>(R.id.mTvConfirm).performClick()
        // Gives the dismissal and the preference write time to run on the main looper.
        AppTestSupport.settle(500)
        // Reading with a default of true means the assertion passes only if false was actually
        // stored.
        assertFalse(SpUtils.getBoolean("is_first_show_privacy", true))
        assertFalse(popup.isShowing)

        val tabs = tabs(activity)
        assertEquals(listOf("秀场", "邀请", "我的"), (0 until tabs.tabCount).map {
            tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.mTvNavigate).text.toString()
        })
        (0 until 3).forEach { assertTrue(tabs.getTabAt(it)!!.customView!!.findViewById<ImageView>(R.id.mIvNavigate).drawable is StateListDrawable) }
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.mContainer) is MainTaskFragment)

        // A second start must add no dialog; comparing the count of shown dialogs, rather than the
        // latest one, catches any new popup.
        val dialogs = ShadowDialog.getShownDialogs().size
        start()
        AppTestSupport.settle(300)
        assertEquals("no privacy popup on the next start", dialogs, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun decliningPrivacyFinishes() {
        val activity = start()
        // Cancelling finishes the activity and stores nothing, so the flag still reads true and
        // the popup would come back on the next start.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mTvCancel).performClick()
        assertTrue(activity.isFinishing)
        assertTrue(SpUtils.getBoolean("is_first_show_privacy", true))
    }

    @Test
    fun inviteTabNeedsLoginAndMineTabShowsMineFragment() {
        SpUtils.put("is_first_show_privacy", false)
        val activity = start()
        val tabs = tabs(activity)
        tabs.getTabAt(1)!!.select()
        assertEquals(LoginAct::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // After one second of main-looper time the selection is back on tab 0, and no
        // InviteFragment was ever added.
        shadowOf(activity.mainLooper).idleFor(Duration.ofMillis(1000))
        assertEquals(0, tabs.selectedTabPosition)
        assertFalse(activity.supportFragmentManager.fragments.any { it is InviteFragment })

        tabs.getTabAt(2)!!.select()
        shadowOf(activity.mainLooper).idle()
        val mine = activity.supportFragmentManager.fragments.single { it is MineFragment }
        assertTrue(mine.isVisible)
        // Switching tabs hides the home fragment instead of removing it, so both fragments stay in
        // the fragment manager.
        assertTrue(activity.supportFragmentManager.fragments.single { it is MainTaskFragment }.isHidden)
    }

    @Test
    fun homeInviteEntrySwitchesToInviteTabWhenLoggedIn() {
        SpUtils.put("is_first_show_privacy", false)
        AppTestSupport.loginAsNewUser()
        val activity = start()
        AppTestSupport.settle(500)
        // When a user is logged in, the home screen's invite entry selects tab 1 in place rather
        // than starting another screen.
        activity.findViewById<View>(R.id.mTvInviteView).performClick()
        shadowOf(activity.mainLooper).idle()
        assertEquals(1, tabs(activity).selectedTabPosition)
        assertTrue(activity.supportFragmentManager.fragments.single { it is InviteFragment }.isVisible)
    }

    @Test
    fun newerVersionShowsUpdateDialogAndForcedOneCannotBeDismissed() {
        SpUtils.put("is_first_show_privacy", false)
        try {
            // The server reports a version above the app's; the finally block resets it to 1.1.0
            // whatever happens, so later tests see no update.
            AppTestSupport.server.setVersion("9.9.9")
            start()
            AppTestSupport.idleUntil("update dialog") { shownTexts().contains("更新提示") }
            assertTrue(shownTexts().contains("取消"))
            // not forced: tapping outside closes it
            val dialog = ShadowDialog.getLatestDialog()
            (dialog.window!!.decorView.findViewById<View>(android.R.id.content) as android.view.ViewGroup).getChildAt(0).performClick()
            // The content frame's first child is a full-screen mask; clicking it closes an update
            // dialog that is not forced.
            assertFalse(dialog.isShowing)

            AppTestSupport.server.setVersion("9.9.9", mustUpdate = true)
            start()
            // The wait demands a dialog other than the first one, so the earlier dialog's texts
            // cannot satisfy it.
            AppTestSupport.idleUntil("forced update dialog") { ShadowDialog.getLatestDialog() !== dialog && shownTexts().contains("更新提示") }
            val forced = ShadowDialog.getLatestDialog()
            val mask = (forced.window!!.decorView.findViewById<View>(android.R.id.content) as android.view.ViewGroup).getChildAt(0)
            mask.performClick()
            // A forced dialog ignores the mask click and stays showing.
            assertTrue(forced.isShowing)
            findText(mask, "取消").performClick()
            // Cancelling a forced update kills the app process; ShadowProcess only records the
            // kill, so the test keeps running and can check it.
            assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        } finally {
            AppTestSupport.server.setVersion("1.1.0")
        }
    }

    @Test
    fun firstLoginAfterRegisterShowsFreeServiceTip() {
        SpUtils.put("is_first_show_privacy", false)
        start()
        val mobile = AppTestSupport.newMobile()
        // Registration goes through RegisterAct's own fields, code button and agreement checkbox;
        // the server records each SMS code it sends, and the test reads it back for the code
        // field.
        val register = Robolectric.buildActivity(RegisterAct::class.java).setup().get()
        register.findViewById<EditText>(R.id.mEdtAccount).setText(mobile)
        register.findViewById<View>(R.id.mTvGetCode).performClick()
        AppTestSupport.idleUntil("sms code") { AppTestSupport.server.lastSmsCode(mobile) != null }
        register.findViewById<EditText>(R.id.mEdtCode).setText(AppTestSupport.server.lastSmsCode(mobile))
        register.findViewById<EditText>(R.id.mEdtPwd).setText("secret1")
        register.findViewById<CheckBox>(R.id.mCBox).isChecked = true
        register.findViewById<View>(R.id.mTvRegister).performClick()
        AppTestSupport.idleUntil("free-service tip") {
            ShadowDialog.getShownDialogs().any { it is AlertDialog && it.isShowing }
        }
        // Filtering by AlertDialog and taking the last one picks the tip out from any other
        // dialogs the start has shown.
        val tip = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last()
        assertEquals("新用户可免费使用服务7天", tip.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    /**
     * Each failing child search throws, and runCatching maps the failure to null; the sequence
     * stops at the first match, and first() throws NoSuchElementException when no child matched,
     * including for a group with no children.
     */
    private fun findText(view: View, text: String): View = when {
        view is TextView && view.text.toString() == text -> view
        view is android.view.ViewGroup -> (0 until view.childCount).asSequence()
            .mapNotNull { runCatching { findText(view.getChildAt(it), text) }.getOrNull() }.first()
        else -> throw NoSuchElementException(text)
    }
}
