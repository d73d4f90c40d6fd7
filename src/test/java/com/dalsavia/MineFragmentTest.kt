/*
 * Opens the mine tab the way a user reaches it, as MainActivity's third tab. It checks the member
 * header, the screens each entry starts, the logged-out state and the customer-service dialog.
 * openMine brings up the server, turns the privacy popup off, selects tab 2 and idles the main
 * looper, so the fragment is attached before any view lookup. tap clicks a view and returns the
 * class name of the screen it started, or null when nothing started, so one assertion covers each
 * entry.
 */
package com.dalsavia

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.dalsavia.ui.activity.AnnounceListAct
import com.dalsavia.ui.activity.FeedbackAct
import com.dalsavia.ui.activity.HelpListAct
import com.dalsavia.ui.activity.LoginAct
import com.dalsavia.ui.activity.MyAccountAct
import com.dalsavia.ui.activity.MySettingAct
import com.dalsavia.ui.activity.OrderAct
import com.dalsavia.ui.activity.SampleBackAct
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.ImageSaver
import unnamed.SpUtils
import unnamed.UserCache

/** J14: the 我的 tab, reached as the user reaches it: MainActivity, third tab. */
@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {

    private fun openMine(): MainActivity {
        AppTestSupport.server // running before the tab loads
        SpUtils.put("is_first_show_privacy", false)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<TabLayout>(R.id.mTabLayout).getTabAt(2)!!.select()
        shadowOf(activity.mainLooper).idle()
        return activity
    }

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun tap(activity: MainActivity, id: Int): String? {
        activity.findViewById<View>(id).performClick()
        // nextStartedActivity removes the intent it returns, so consecutive taps each see only
        // their own start.
        return shadowOf(activity).nextStartedActivity?.component?.className
    }

    @Test
    fun showsMemberAndOpensEntries() {
        val mobile = AppTestSupport.loginAsNewUser()
        // a friend registering with the member's code earns the member the invite reward (10 points)
        val friend = AppTestSupport.newMobile()
        AppTestSupport.post("getSmsCode", "mobile" to friend, "type" to 1)
        // The friend registers with this member's invitation code, which makes the credit
        // non-zero, so the loaded value can be told apart from an empty default.
        AppTestSupport.post("register", "oath_type" to 0, "mobile" to friend, "password" to "secret1",
            "code" to AppTestSupport.server.lastSmsCode(friend)!!, "invitation_code" to UserCache.getUserInfo()!!.invitation_code)

        val activity = openMine()
        // The credit text stays empty until the member info has arrived.
        AppTestSupport.idleUntil("member info") { text(activity, R.id.mTvCredit).isNotEmpty() }
        // The mobile is shown masked: its first 3 and last 4 characters are kept around four
        // asterisks.
        assertEquals(mobile.take(3) + "****" + mobile.takeLast(4), text(activity, R.id.mTvMobile))
        assertEquals("积分：10", text(activity, R.id.mTvCredit))
        assertEquals("待交付 0", text(activity, R.id.mTvWaitComplete))

        assertEquals(MyAccountAct::class.java.name, tap(activity, R.id.mTvMyAccount))
        activity.findViewById<View>(R.id.mTvWaitCheck).performClick()
        // This entry is checked through the raw intent because its position extra matters, not
        // just the class.
        val orders = shadowOf(activity).nextStartedActivity
        assertEquals(OrderAct::class.java.name, orders.component!!.className)
        assertEquals(2, orders.getIntExtra("position", -1))
        assertEquals(SampleBackAct::class.java.name, tap(activity, R.id.mTvSampleBack))
        assertEquals(AnnounceListAct::class.java.name, tap(activity, R.id.mTvAnnounce))
        assertEquals(HelpListAct::class.java.name, tap(activity, R.id.mTvHelp))
        assertEquals(FeedbackAct::class.java.name, tap(activity, R.id.mTvFeedback))
        assertEquals(MySettingAct::class.java.name, tap(activity, R.id.mTvSetting))
    }

    @Test
    fun loggedOutShowsLoginPromptAndMemberEntriesOpenLogin() {
        val activity = openMine()
        AppTestSupport.settle(500)
        // When logged out, the mobile field holds the login/register label instead of a number.
        assertEquals("登录/注册", text(activity, R.id.mTvMobile))
        assertEquals(LoginAct::class.java.name, tap(activity, R.id.mTvMyAccount))
        assertEquals(LoginAct::class.java.name, tap(activity, R.id.mTvOrderAll))
        // Member entries lead to LoginAct, while the announcements entry opens its list without
        // needing a login.
        assertEquals(AnnounceListAct::class.java.name, tap(activity, R.id.mTvAnnounce))
    }

    @Test
    fun customerServiceDialogShowsContactsAndSavesQrCode() {
        // Granted up front, so saving the QR code does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = openMine()
        AppTestSupport.settle(500)
        activity.findViewById<View>(R.id.mTvService).performClick()
        // The wait ends once the latest dialog is an AppCompatDialog, the type the service dialog
        // has.
        AppTestSupport.idleUntil("service dialog") { ShadowDialog.getLatestDialog() is AppCompatDialog }
        val dialog = ShadowDialog.getLatestDialog()
        val texts = AppTestSupport.texts(dialog.window!!.decorView)
        // The collected texts are passed as the failure message, so a missing contact line shows
        // what the dialog held instead.
        assertTrue(texts.toString(), texts.containsAll(listOf("QQ：800012345", "微信：xiuchang_kefu")))
        findText(dialog.window!!.decorView, "保存二维码").performClick()
        AppTestSupport.idleUntil("saved") { AppTestSupport.latestToast() != null }
        assertEquals("图片已保存到相册", AppTestSupport.latestToast())
        // a picture that cannot be downloaded is reported as not saved
        ImageSaver.saveImage(activity, AppTestSupport.server.baseUrl + "files/upload/missing.png")
        AppTestSupport.idleUntil("not saved") { AppTestSupport.latestToast() == "保存失败" }
    }

    private fun findText(view: View, text: String): View = when {
        view is TextView && view.text.toString() == text -> view
        view is android.view.ViewGroup -> (0 until view.childCount).asSequence()
            .mapNotNull { runCatching { findText(view.getChildAt(it), text) }.getOrNull() }.first()
        else -> throw NoSuchElementException(text)
    }
}
