/*
 * Exercises the profile, ID-verification, new-member guide and VIP-level screens. Each test logs
 * in a new user, seeds the account through posts, and opens a screen from a plain host activity.
 * It then feeds that screen user taps plus faked system replies: gallery picks served by a cursor
 * on a content URI, and camera and crop results. Outcomes are read back from getMemberInfo,
 * getMemberForSetting or memberIdCard. Uploaded pictures are checked byte for byte by downloading
 * the stored URL and comparing it with the JPEG written on the device. The token and data helpers
 * carry the session, so every call after loginAsNewUser acts as that user.
 */
package com.dalsavia

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalsavia.AppTestSupport.idleUntil
import com.dalsavia.AppTestSupport.latestToast
import com.dalsavia.AppTestSupport.loginAsNewUser
import com.dalsavia.AppTestSupport.post
import com.dalsavia.AppTestSupport.server
import com.dalsavia.AppTestSupport.texts
import com.dalsavia.ui.activity.InfoSettingAct
import com.dalsavia.ui.activity.NewGuideAct
import com.dalsavia.ui.activity.SearchResultAct
import com.dalsavia.ui.activity.VerificationIdAct
import com.dalsavia.ui.activity.VipLevelAct
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowDialog
import unnamed.OpenGuideClickListener
import unnamed.SpUtils
import unnamed.VipDescFragment
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import javax.imageio.ImageIO

/** J15 profile (avatar, fields, region), J16 ID verification and the new-member guide, J17 VIP levels. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {

    /**
     * Runs [start] against a bare host, asserts that the next started intent targets [cls], and
     * builds that screen from the same intent so it gets the same extras.
     */
    private fun <T : Activity> open(cls: Class<T>, start: (Activity) -> Unit): T {
        val host = Robolectric.setupActivity(Activity::class.java)
        start(host)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Read again on every call, so it follows the latest login.
     */
    private fun token() = SpUtils.getString("token")

    /**
     * Posts with the current token and returns only the data object, so tests can read fields such
     * as avatar, level or has_verified directly.
     */
    private fun data(path: String, vararg fields: Pair<String, Any>): JsonObject = post(path, *fields, token = token()).getAsJsonObject("data")

    /** A small JPEG on the device, as the gallery holds it. */
    private fun jpeg(file: File, rgb: Int): File {
        // Makes a 32 by 32 image filled with the single colour [rgb]. Different colours give each
        // file different bytes, so a picture stored in the wrong slot would fail the byte
        // comparisons.
        val image = BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 32) for (y in 0 until 32) image.setRGB(x, y, rgb)
        // ImageIO writes the JPEG into [file], and the same file is returned for chaining.
        return file.also { ImageIO.write(image, "jpg", it) }
    }

    /** Taps [slot], picks "album" in the bottom sheet and answers the picker with [file], as the media store does (no row for null). */
    private fun pickFromAlbum(activity: Activity, slot: Int, file: File?) {
        // The next line assumes the latest dialog is the sheet this tap opened, and that it holds
        // the album entry tv_photo.
        activity.findViewById<View>(slot).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_photo).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, request.intent.action)
        // Each file gets its own URI from the hash of its name. For a null file the name is null,
        // and Kotlin's nullable hashCode gives 0.
        val uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + file?.name.hashCode())
        // The cursor the app reads back. It answers only the DATA column, at index 0, with the
        // file's absolute path. For a null file moveToFirst returns false, so the query looks
        // empty.
        shadowOf(activity.contentResolver).setCursor(uri, object : BaseCursor() {
            override fun moveToFirst() = file != null
            override fun getColumnIndex(columnName: String) = if (columnName == MediaStore.Images.Media.DATA) 0 else -1
            override fun getString(columnIndex: Int) = file?.absolutePath
            override fun close() {}
        })
        // Delivers the pick as RESULT_OK with the URI as the result data.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** The row [index] of the region picker's current page. */
    private fun pickRegion(picker: DialogFragment, index: Int) {
        // The visible page is the child fragment whose userVisibleHint is set. The test's three
        // calls rely on the picker showing the next level after each pick.
        val page = picker.childFragmentManager.fragments.first { it.userVisibleHint }
        val list = page.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // Waits until the row at [index] is laid out, since findViewHolderForAdapterPosition
        // returns null before that.
        idleUntil("rows") { list.findViewHolderForAdapterPosition(index) != null }
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        // Gives the picker time to switch pages before the next pick.
        AppTestSupport.settle(100)
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun profileAvatarRegionAndSave() {
        val mobile = loginAsNewUser()
        post("saveMemberForSetting", "sample_realname" to "李四", "qq" to "12345", token = token())
        val info = open(InfoSettingAct::class.java) { InfoSettingAct.start(it) }
        idleUntil("fields") { text(info, R.id.mEdtContact) == "李四" }
        assertEquals("12345", text(info, R.id.mEdtQQ))
        // The phone is shown masked as the first three digits, four stars and the last four, so
        // 13812345678 becomes 138****5678.
        assertEquals(mobile.take(3) + "****" + mobile.takeLast(4), text(info, R.id.mTvPhone))

        // Avatar from the album: compressed, uploaded, then set by editAvatar.
        val photo = jpeg(File(info.filesDir, "avatar.jpg"), 0x3366CC)
        pickFromAlbum(info, R.id.mRLHeader, photo)
        // Polls the backend until the avatar field is set. The stored URL is then downloaded and
        // must equal the file written on the device.
        idleUntil("avatar") { data("getMemberInfo")["avatar"].asString.isNotEmpty() }
        assertTrue(URL(data("getMemberInfo")["avatar"].asString).readBytes().contentEquals(photo.readBytes()))
        // its result closes and its delayed task runs (that task cancels every pending one, the save's too)
        AppTestSupport.until("avatar result closed") { AppTestSupport.noDialogShowing() }

        // Region: 浙江省 / 杭州市 / 西湖区.
        info.findViewById<View>(R.id.mTvRegion).performClick()
        // Gives the region dialog time to be added under the tag "region" before it is looked up.
        AppTestSupport.settle(300)
        val picker = info.supportFragmentManager.findFragmentByTag("region") as DialogFragment
        // Row index 1, then 0, then 1 across the picker's three pages produces the region text and
        // the three codes asserted below.
        pickRegion(picker, 1)
        pickRegion(picker, 0)
        pickRegion(picker, 1)
        assertEquals("浙江省杭州市西湖区", text(info, R.id.mTvRegion))
        info.findViewById<EditText>(R.id.mEdtAddress).setText("文三路1号")
        info.findViewById<View>(R.id.mTvCommit).performClick()
        idleUntil("saved") { data("getMemberForSetting")["address"].asString == "文三路1号" }
        // the screen shows the result, then closes itself; no dialog is left for the next test
        AppTestSupport.until("closed") { info.isFinishing && AppTestSupport.noDialogShowing() }
        // The save stores the province, city and area codes as well as the region text.
        // sample_realname still holds the contact seeded at the start.
        val saved = data("getMemberForSetting")
        assertEquals(listOf("330000", "330100", "330106", "浙江省杭州市西湖区", "李四"),
            listOf("provinceid", "cityid", "areaid", "region", "sample_realname").map { saved[it].asString })
    }

    @Test
    fun avatarFromCameraIsCroppedThenUploaded() {
        loginAsNewUser()
        val info = open(InfoSettingAct::class.java) { InfoSettingAct.start(it) }
        // Camera and storage permissions are granted up front, and the test expects the capture
        // intent straight after the tap.
        shadowOf(info.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        info.findViewById<View>(R.id.mRLHeader).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_camera).performClick()
        val camera = shadowOf(info).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The capture result carries no data. A crop request is expected to follow it.
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null)
        val crop = shadowOf(info).nextStartedActivityForResult
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        // The crop screen writes the square picture where it was told to.
        val photo = jpeg(File(crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!), 0xCC3366)
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null)
        idleUntil("avatar") { data("getMemberInfo")["avatar"].asString.isNotEmpty() }
        assertTrue(URL(data("getMemberInfo")["avatar"].asString).readBytes().contentEquals(photo.readBytes()))
    }

    @Test
    fun profileInputChecks() {
        loginAsNewUser()
        val info = open(InfoSettingAct::class.java) { InfoSettingAct.start(it) }
        // Lets the screen finish loading before the empty form is committed.
        AppTestSupport.settle(500)
        info.findViewById<View>(R.id.mTvCommit).performClick()
        assertEquals("收货人不能为空", latestToast())
        // The file named .gif holds only a GIF header. The check runs on the picked file, and the
        // app answers with a toast.
        pickFromAlbum(info, R.id.mRLHeader, File(info.filesDir, "anim.gif").apply { writeText("GIF89a") })
        assertEquals("暂不支持gif图片", latestToast())
        // a picture the media store has no path for is dropped
        pickFromAlbum(info, R.id.mRLHeader, null)
        AppTestSupport.settle(300)
        assertFalse(AppTestSupport.loadingShown())
    }

    @Test
    fun idVerificationWithThreePhotos() {
        val mobile = loginAsNewUser()
        val verify = open(VerificationIdAct::class.java) { VerificationIdAct.start(it) }
        AppTestSupport.settle(500)
        verify.findViewById<EditText>(R.id.mEdtName).setText("张三")
        verify.findViewById<EditText>(R.id.mEdtNumber).setText("110101199001011234")
        val commit = verify.findViewById<TextView>(R.id.mTvCommit)
        pickFromAlbum(verify, R.id.mLLPositive, null) // no path in the media store: nothing is taken
        // The three slots are filled in order, and mapIndexed returns the files in that same
        // order. The later check pairs them with id_card_picture1 to 3.
        val photos = listOf(R.id.mLLPositive, R.id.mLLNegative, R.id.mLLHand).mapIndexed { i, slot ->
            assertFalse(commit.isEnabled) // all three pictures are needed
            // The colours 0x303030, 0x404040 and 0x505050 for i = 0, 1 and 2 keep the three files
            // different.
            jpeg(File(verify.filesDir, "id$i.jpg"), 0x101010 * (i + 3)).also { pickFromAlbum(verify, slot, it) }
        }
        assertTrue(commit.isEnabled)
        commit.performClick()
        // Polls memberIdCard with type 1 until has_verified reads 1, then checks the name and each
        // stored picture on the same record.
        idleUntil("submitted") { data("memberIdCard", "type" to 1)["has_verified"].asInt == 1 }
        val card = data("memberIdCard", "type" to 1)
        assertEquals("张三", card["realname"].asString)
        photos.forEachIndexed { i, f -> assertTrue(URL(card["id_card_picture${i + 1}"].asString).readBytes().contentEquals(f.readBytes())) }
        // A second submit uploads the three photos afresh and gets the server's refusal.
        commit.performClick()
        // Looks for the refusal text among the views of the latest dialog.
        idleUntil("second submit refused") { texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("认证信息已提交，请勿重复提交") }

        // Pending, then verified: the screen says so and refuses another submission.
        val again = open(VerificationIdAct::class.java) { VerificationIdAct.start(it) }
        idleUntil("pending") { text(again, R.id.mTvCommit) == "审核中" }
        // The server approves the ID review for this user's mobile.
        server.reviewIdCard(mobile, true)
        val done = open(VerificationIdAct::class.java) { VerificationIdAct.start(it) }
        idleUntil("verified") { text(done, R.id.mTvCommit) == "您已完成实名认证" }
        assertFalse(done.findViewById<EditText>(R.id.mEdtName).isEnabled)
    }

    @Test
    fun newMemberGuide() {
        // The guide opens from the click listener alone. The View is built on the host activity,
        // so the listener starts NewGuideAct from that host, which open() then checks.
        val guide = open(NewGuideAct::class.java) { OpenGuideClickListener.onClick(View(it)) }
        idleUntil("guide") { text(guide, R.id.mTvDetail).isNotEmpty() }
        assertTrue(text(guide, R.id.mTvDetail).startsWith("新人指南"))
    }

    @Test
    fun vipLevels() {
        val mobile = loginAsNewUser()
        val code = data("getMemberInfo")["invitation_code"].asString
        repeat(10) { // ten friends: 100 points, level 2
            // Each friend needs its own mobile and the SMS code the server recorded for it before
            // registering with this user's invitation code.
            val friend = AppTestSupport.newMobile()
            post("getSmsCode", "mobile" to friend, "type" to 1)
            post("register", "mobile" to friend, "password" to "secret1", "code" to server.lastSmsCode(friend)!!, "invitation_code" to code)
        }
        val level = data("getMemberInfo")["level"].asInt
        assertEquals(2, level)
        // The level read from the backend is passed in, and the first argument is an empty string.
        val vip = open(VipLevelAct::class.java) { VipLevelAct.start(it, "", mobile, level) }
        idleUntil("levels") { texts(vip.findViewById<View>(R.id.mMagicIndicator)).size == 6 }
        assertEquals(listOf("青铜", "白银", "黄金", "铂金", "钻石", "王者"), texts(vip.findViewById<View>(R.id.mMagicIndicator)))
        assertEquals("您当前等级为白银会员。", text(vip, R.id.mTvCurrentLevel))
        val pager = vip.findViewById<ViewPager>(R.id.mViewPager)
        // Level 2 opens on page index 1, since the tabs list the levels from the first one.
        assertEquals(1, pager.currentItem)
        AppTestSupport.settle(300)
        // Pages are keyed by their level argument, so pages[2] is the current level, pages[1] the
        // one below and pages[3] the one above.
        val pages = vip.supportFragmentManager.fragments.filterIsInstance<VipDescFragment>().associateBy { it.requireArguments().getInt("level") }
        assertEquals(listOf("积分满100，可接白银及以下任务", "这是您现在的等级"), texts(pages[2]!!.requireView()))
        // Only the current page marks itself. The lower page hides that view, and the higher one
        // shows an upgrade label that opens SearchResultAct.
        assertEquals(View.GONE, pages[1]!!.requireView().findViewById<View>(R.id.mTvCurrentLevel).visibility)
        val upgrade = pages[3]!!.requireView().findViewById<TextView>(R.id.mTvCurrentLevel)
        assertEquals("升级", upgrade.text.toString())
        upgrade.performClick()
        assertEquals(SearchResultAct::class.java.name, shadowOf(vip).nextStartedActivity.component!!.className)
    }
}
