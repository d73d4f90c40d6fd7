/*
 * Covers MainActivity's invite tab and BrokerAct's two ranking lists, comparing what they show
 * with answers fetched straight from the server through AppTestSupport.post. openInvite logs in a
 * fresh user, builds MainActivity, selects tab 1 and waits for the poster pager. It hands back
 * both the activity and the InviteFragment, so tests can reach the fragment's views and its child
 * fragments. The privacy flag is cleared before each test so no popup covers the screen, and the
 * share switch is reset after each one. decodeQr reads a poster's QR bitmap back to text with
 * ZXing, so the code's content can be checked.
 */
package com.dalsavia

import android.Manifest
import android.content.ClipboardManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.umeng.socialize.ShareAction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.dalsavia.ui.activity.BrokerAct
import unnamed.BrokerListFragment
import unnamed.InviteFragment
import unnamed.TotalMoneyFragment
import unnamed.SpUtils

/** J12 invite (tab 邀请) and J13 ranking / invited friends (BrokerAct from the home screen). */
@RunWith(RobolectricTestRunner::class)
class InviteJobsTest {

    /**
     * Stores the privacy popup as already shown, so MainActivity never opens it in these tests.
     */
    @Before
    fun noPrivacyPopup() = SpUtils.put("is_first_show_privacy", false)

    @After
    fun shareFailsAgain() {
        // ShareAction.testShareSucceeds outlives a single test; putting it back to false means no
        // test starts with the success that a previous test set.
        ShareAction.testShareSucceeds = false
    }

    /**
     * Logging in again with the test password returns the account's invitation code in the data
     * object, giving the expected code without going through any screen.
     */
    private fun codeOf(mobile: String) = AppTestSupport.post("login", "oath_type" to 0, "mobile" to mobile, "password" to "secret1")
        .getAsJsonObject("data")["invitation_code"].asString

    /** Logs in, opens the 邀请 tab and waits for the posters. */
    private fun openInvite(): Pair<MainActivity, InviteFragment> {
        AppTestSupport.loginAsNewUser()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<TabLayout>(R.id.mTabLayout).getTabAt(1)!!.select()
        // Lets the tab switch and its fragment transaction run before the lookup; single fails if
        // the InviteFragment was not added, or was added twice.
        AppTestSupport.settle(300)
        val invite = activity.supportFragmentManager.fragments.single { it is InviteFragment } as InviteFragment
        val pager = invite.requireView().findViewById<ViewPager>(R.id.mViewPager)
        // The adapter count stays 0 until the poster list has arrived.
        AppTestSupport.idleUntil("posters") { (pager.adapter?.count ?: 0) > 0 }
        return activity to invite
    }

    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        // Depth-first search in child index order: returns the first TextView whose whole text
        // equals the given text, or null if no view in the tree matches.
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    private fun decodeQr(bitmap: Bitmap): String {
        // Pixels are packed row by row with a stride equal to the width, the layout
        // RGBLuminanceSource expects; HybridBinarizer thresholds them, and QRCodeReader throws if
        // it finds no code.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }

    @Test
    fun inviteTabShowsCodePostersWithQrCodeAndCopiesTheCode() {
        val (_, invite) = openInvite()
        val view = invite.requireView()
        val code = view.findViewById<TextView>(R.id.mTvInviteCode).text.toString()
        val mobile = unnamed.UserCache.getUserInfo()!!.mobile
        assertEquals(codeOf(mobile), code)
        assertEquals(3, view.findViewById<ViewPager>(R.id.mViewPager).adapter!!.count)
        // The first child fragment of the pager is taken as the first poster page; its QR image
        // must already be a BitmapDrawable for the cast to work.
        val page = invite.childFragmentManager.fragments.first().requireView()
        val qr = (page.findViewById<ImageView>(R.id.mIvQrCode).drawable as BitmapDrawable).bitmap
        // Only the suffix is checked, so the host of the encoded link can be anything, while the
        // code parameter must equal the code shown on screen.
        assertTrue(decodeQr(qr).endsWith("invite.html?code=$code"))

        view.findViewById<View>(R.id.mTvCopy).performClick()
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("已复制到剪切板", AppTestSupport.latestToast())
    }

    @Test
    fun shareAsksStoragePermissionThenSharesThePosterOrTellsItFailed() {
        val (activity, invite) = openInvite()
        val share = invite.requireView().findViewById<View>(R.id.mTvShare)
        // refused for good: the screen says it will not ask again
        share.performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions.single())
        // -1 is PackageManager.PERMISSION_DENIED; passing it straight to the activity simulates
        // the user refusing the request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        assertEquals("存储权限不会再次申请", AppTestSupport.latestToast())

        // From here on the permission is held, so a share tap no longer asks for it.
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // offline, a poster never downloaded cannot be drawn: the share says it failed
        Glide.get(activity).clearMemory()
        // Both Glide caches are emptied so the poster must be downloaded again; clearDiskCache may
        // not run on the main thread, hence the short-lived thread that is joined at once.
        Thread { Glide.get(activity).clearDiskCache() }.apply { start() }.join()
        AppTestSupport.offline {
            share.performClick()
            AppTestSupport.idleUntil("drawing failed") { AppTestSupport.latestToast() == "分享失败" }
        }
        ShadowToast.reset()
        // The same tap runs twice, first with the share forced to fail and then forced to succeed;
        // each round must end with its own toast and with the platform dialog closed.
        for ((succeeds, toast) in listOf(false to "分享失败", true to "分享成功")) {
            ShareAction.testShareSucceeds = succeeds
            share.performClick()
            // The tap shows the platform dialog straight away, so a platform is picked from it
            // before the test waits for any result.
            val dialog = ShadowDialog.getLatestDialog()
            // the poster with its QR code is drawn in the background: a platform tapped before it is ready is shared to once it is
            dialog.findViewById<View>(R.id.mTvWeChat).performClick()
            AppTestSupport.idleUntil(toast) { AppTestSupport.latestToast() == toast }
            assertTrue(!dialog.isShowing)
        }
    }

    @Test
    fun brokerAreaRanksByRewardThenByInvitedFriends() {
        val inviter = AppTestSupport.newMobile()
        AppTestSupport.register(inviter)
        val friend = AppTestSupport.newMobile()
        // The friend registers through direct requests using the inviter's code, so the inviter
        // already has one invited friend and its reward before any screen loads.
        AppTestSupport.post("getSmsCode", "mobile" to friend, "type" to 1)
        AppTestSupport.post("register", "oath_type" to 0, "mobile" to friend, "password" to "secret1",
            "code" to AppTestSupport.server.lastSmsCode(friend)!!, "invitation_code" to codeOf(inviter))

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.mTvBrokerArea).performClick()
        // BrokerAct is built from the intent the home entry started, so it receives whatever
        // extras MainActivity put there.
        val broker = Robolectric.buildActivity(BrokerAct::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Builds the expected texts from the server's own ranking: a rank label counting from 1,
        // the mobile with characters 3 to 6 masked (the end of replaceRange is exclusive), then
        // the reward for type 2 or the friend count for any other type, followed by its unit.
        fun rows(type: Int, unit: String) = AppTestSupport.post("getRanking", "type" to type).getAsJsonArray("data").mapIndexed { i, it ->
            val o = it.asJsonObject
            listOf("No.${i + 1}", o["mobile"].asString.replaceRange(3, 7, "****"), o[if (type == 2) "invite_rebate" else "invite_total"].asString + unit)
        }.flatten()
        // Reads the texts of the one fragment of the given class, so each ranking tab's list is
        // compared separately.
        fun shown(page: Class<*>) = AppTestSupport.texts(broker.supportFragmentManager.fragments.single { page.isInstance(it) }.requireView())

        // the inviter ranks with one invited friend
        val masked = inviter.replaceRange(3, 7, "****")
        // Waiting for the inviter's masked number first avoids comparing against a list that is
        // still loading.
        AppTestSupport.idleUntil("ranking by reward") { shown(TotalMoneyFragment::class.java).contains(masked) }
        assertEquals(rows(2, "积分"), shown(TotalMoneyFragment::class.java))

        // The tab indicator offers no per-tab id, so the friends tab is found by its label and
        // clicked.
        findText(broker.findViewById(R.id.mMagicIndicator), "邀请朋友")!!.performClick()
        AppTestSupport.idleUntil("ranking by friends") { shown(BrokerListFragment::class.java).contains(masked) }
        assertEquals(rows(1, "人"), shown(BrokerListFragment::class.java))
    }
}
