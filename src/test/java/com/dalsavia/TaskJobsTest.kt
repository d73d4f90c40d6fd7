/*
 * Tests the task detail and payment screens under Robolectric against the test server, reading the
 * server back with post() to see what each step changed. Screens start the way the app starts
 * them: a bare host activity calls the screen's start helper, started() takes the queued intent
 * and checks its target, and the screen is built from that intent. Gallery picks are answered
 * through the Media provider, which maps each content uri back to a file path. Camera results and
 * video metadata come from Robolectric shadows. idleUntil and until run the looper, so delayed
 * steps such as reloads and closing after a result happen before the checks.
 */
package com.dalsavia

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dalsavia.AppTestSupport.idleUntil
import com.dalsavia.AppTestSupport.latestToast
import com.dalsavia.AppTestSupport.post
import com.dalsavia.AppTestSupport.topUp
import com.dalsavia.AppTestSupport.until
import com.dalsavia.bean.MultipleItem
import com.dalsavia.ui.activity.ChargeMoneyAct
import com.dalsavia.ui.activity.InfoSettingAct
import com.dalsavia.ui.activity.LoginAct
import com.dalsavia.ui.activity.PayDepositAct
import com.dalsavia.ui.activity.TaskDetailAct
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import unnamed.GalleryHelper
import unnamed.SpUtils
import unnamed.VideoFrameExtractor
import unnamed.ViewIds
import java.io.File

/** J8: task detail — apply, pay the deposit or the service fee, upload photos and a video, submit the show. */
@RunWith(RobolectricTestRunner::class)
class TaskJobsTest {

    /** The system's media store as the pickers' results are read: one row whose _data is the uri's path. */
    class Media : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            android.database.MatrixCursor(arrayOf("_data")).apply { addRow(arrayOf(uri.path)) }
        /**
         * Writes do nothing and report nothing changed, since these tests only read through the
         * provider.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * Read again on every call, so it follows the user most recently logged in by loginAsNewUser.
     */
    private fun token() = SpUtils.getString("token")

    /**
     * Reads a task's current state as the logged-in user. As the tests use it, no status means not
     * joined, 3 means joined and 4 means show submitted.
     */
    private fun taskInfo(id: Int): JsonObject = post("getTaskInfo", "id" to id, token = token()).getAsJsonObject("data")

    /**
     * Returns only the screen, for tests that do not take it through its lifecycle.
     */
    private fun <T : Activity> open(cls: Class<T>, start: (Activity) -> Unit): T = screen(cls, start).get()

    /** As [open], keeping the screen's controller, for tests that take it through its lifecycle. */
    private fun <T : Activity> screen(cls: Class<T>, start: (Activity) -> Unit): ActivityController<T> {
        // A plain Activity acts as the caller, because each start helper needs an Activity to
        // start from.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(host)
        // The screen is built from the very intent the helper queued, so its extras are exactly
        // the ones the app passes.
        return Robolectric.buildActivity(cls, started(host, cls)).setup()
    }

    /**
     * Takes the next started intent and fails unless it targets cls. Taking the intent also
     * removes it from the queue, so each started screen can be taken only once.
     */
    private fun started(from: Activity, cls: Class<*>) = shadowOf(from).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T = Robolectric.buildActivity(cls, started(from, cls)).setup().get()

    /**
     * Returns the newest AlertDialog that is still showing, or null when none is.
     */
    private fun alert() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing }

    /**
     * Waits for a confirmation dialog, presses its positive button and then idles. The click's
     * work, such as starting the next screen, has run before the test goes on.
     */
    private fun confirmDialog() {
        idleUntil("dialog") { alert() != null }
        alert()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits with the clock running, so the screens' delayed steps (close after the result, refresh) happen. */

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Picks a file as the gallery answers: tap the tile, choose the album in the bottom sheet, return the file's uri. */
    private fun pick(a: TaskDetailAct, tile: Int, file: File) {
        // The tile is looked up among the grid's attached children, because the upload tiles are
        // grid items.
        val grid = a.findViewById<RecyclerView>(R.id.mRecyclerView)
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { it.findViewById<View>(tile) != null }.findViewById<View>(tile).performClick()
        // The chooser is the newest showing dialog that has the album option. Tapping that option
        // starts the picker for a result.
        ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.tv_photo) != null }.findViewById<View>(R.id.tv_photo).performClick()
        val request = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, android.content.Intent().setData(Uri.parse("content://media" + file.path)))
        // Lets the screen handle the picked file before the test takes its next step.
        AppTestSupport.settle(500)
    }

    @Test
    fun applyPayDepositUploadPhotoAndVideoAndSubmitShow() {
        AppTestSupport.loginAsNewUser()
        topUp("100")
        // Registers Media under the media authority, so the uris answered by pick() resolve.
        Robolectric.setupContentProvider(Media::class.java, "media")
        val detail = open(TaskDetailAct::class.java) { TaskDetailAct.start(it, 2) }
        // The detail screen loads asynchronously, so the test waits for task 2's title before it
        // reads the take button.
        idleUntil("detail") { text(detail, R.id.mTvTitle) == "蓝牙耳机开箱秀" }
        assertEquals("立即接单", text(detail, R.id.mTvGet))

        detail.findViewById<View>(R.id.mTvGet).performClick()
        // Taking the task asks for confirmation first, and only then opens the deposit screen.
        confirmDialog()
        val pay = next(detail, PayDepositAct::class.java)
        // The deposit screen has to show the 100 topped up above before the test pays.
        idleUntil("balance") { text(pay, ViewIds.mTvLeftMoney) == "100.00" }
        pay.findViewById<View>(ViewIds.mTvConfirm).performClick()
        // Once the server marks the task joined, the detail screen reloads and its button moves to
        // the delivery step, and the deposit screen closes.
        idleUntil("joined") { taskInfo(2)["status"]?.asInt == 3 }
        idleUntil("detail reloaded") { text(detail, R.id.mTvGet).startsWith("成果交付") }
        until("paid and closed") { pay.isFinishing }

        detail.findViewById<View>(R.id.mTvGet).performClick()
        // The same button refuses to submit with a toast, first with no photo and then with a
        // photo but no video.
        assertEquals("请上传图片", latestToast())
        val dir = detail.filesDir
        // A small 8 by 8 JPEG in the app's files dir serves as the photo to upload.
        val photo = File(dir, "show.jpg").apply {
            Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 80, outputStream())
        }
        pick(detail, R.id.mLLUploadPic, photo)
        detail.findViewById<View>(R.id.mTvGet).performClick()
        assertEquals("请上传视频", latestToast())

        val video = File(dir, "show.mp4").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // The shadow retriever reports 640 by 360 and a frame at time 1 for this path, so the
        // screen can make a cover image from the video.
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640")
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360")
        ShadowMediaMetadataRetriever.addFrame(video.path, 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        pick(detail, R.id.mLLUploadVideo, video)
        // The cover shows up as an IMG_ file in GalleryHelper's target dir, and the test submits
        // only after it exists.
        idleUntil("video cover") { File(GalleryHelper.getTargetDir()).list()!!.any { it.startsWith("IMG_") } }
        detail.findViewById<View>(R.id.mTvGet).performClick()
        // Uploading takes longer than the other steps, so this wait allows up to 20_000.
        idleUntil("show submitted", 20_000) { taskInfo(2)["status"].asInt == 4 }
        val show = taskInfo(2)
        // thumbs holds JSON array text with one upload/….jpg path, and the assertion message shows
        // the actual value if it does not match.
        assertTrue(show["thumbs"].asString, show["thumbs"].asString.matches(Regex("\\[\"upload/.+\\.jpg\"]")))
        assertTrue(show["videos"].asString.endsWith(".mp4"))
        assertTrue(show["videos_thumb"].asString.endsWith(".jpg"))
        until("submitted and closed") { detail.isFinishing }
    }

    @Test
    fun depositShortOfBalanceGoesToRechargeAndMissingAddressToProfile() {
        AppTestSupport.loginAsNewUser()
        // The controller is kept for the pause, stop and restart below. The deposit is 50.00 for
        // task 2, while the new user's balance is still 0.
        val screen = screen(PayDepositAct::class.java) { PayDepositAct.start(it, "50.00", 2, PayDepositAct.TYPE_DEPOSIT) }
        val short = screen.get()
        // With the balance below the deposit, the confirm button changes its text and opens the
        // recharge screen instead of paying.
        idleUntil("balance") { text(short, ViewIds.mTvConfirm) == "余额不足，请充值" }
        short.findViewById<View>(ViewIds.mTvConfirm).performClick()
        started(short, ChargeMoneyAct::class.java)
        // A 0.00 deposit for task 4 passes the balance check. This user has no address yet, so the
        // tap leads to the profile screen.
        val noAddress = open(PayDepositAct::class.java) { PayDepositAct.start(it, "0.00", 4, PayDepositAct.TYPE_DEPOSIT) }
        idleUntil("balance") { text(noAddress, ViewIds.mTvLeftMoney) == "0.00" }
        noAddress.findViewById<View>(ViewIds.mTvConfirm).performClick()
        // The profile screen is started asynchronously, so the test waits until an intent has been
        // queued before taking it.
        until("profile") { shadowOf(noAddress).peekNextStartedActivity() != null }
        started(noAddress, InfoSettingAct::class.java)
        // Neither task has a status, so neither refused attempt joined the user.
        assertTrue(!taskInfo(2).has("status") && !taskInfo(4).has("status"))

        // recharged meanwhile: back on the deposit screen the balance is read again and the deposit is paid
        screen.pause().stop()
        topUp("50")
        screen.restart().start().resume()
        idleUntil("balance") { text(short, ViewIds.mTvLeftMoney) == "50.00" }
        short.findViewById<View>(ViewIds.mTvConfirm).performClick()
        idleUntil("joined") { taskInfo(2)["status"]?.asInt == 3 }
        until("paid and closed") { short.isFinishing }
    }

    /** Task 2 joined through the stand-in, its detail open with the upload tiles. */
    private fun joinedDetail(): ActivityController<TaskDetailAct> {
        // Logs in a new user, tops up 50 and joins task 2 with completeTask status 1 directly on
        // the server, skipping the deposit screens.
        AppTestSupport.loginAsNewUser()
        topUp("50")
        post("completeTask", "id" to 2, "status" to 1, token = token())
        val screen = screen(TaskDetailAct::class.java) { TaskDetailAct.start(it, 2) }
        // The joined detail lists two items, the photo and video upload tiles, and a photo that is
        // added becomes a third.
        idleUntil("tiles") { grid(screen.get()).size == 2 }
        return screen
    }

    /**
     * Reads the adapter's items rather than its views, so items that are not on screen are counted
     * too.
     */
    private fun grid(a: TaskDetailAct) = (a.findViewById<RecyclerView>(R.id.mRecyclerView).adapter as BaseQuickAdapter<*, *>).data.map { it as MultipleItem }

    @Test
    fun photoTakenWhileTheScreenWasRecreatedJoinsTheShow() {
        val screen = joinedDetail()
        val detail = screen.get()
        AppTestSupport.forgetFileProviderRoots()
        // Granting camera and storage first lets the tap go straight to the camera intent.
        shadowOf(detail.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val grid = detail.findViewById<RecyclerView>(R.id.mRecyclerView)
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { it.findViewById<View>(R.id.mLLUploadPic) != null }
            .findViewById<View>(R.id.mLLUploadPic).performClick()
        ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.tv_camera) != null }.findViewById<View>(R.id.tv_camera).performClick()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(detail).nextStartedActivityForResult.intent.action)

        // the system recreates the screen while the camera is in front, then the photo comes back
        screen.recreate()
        shadowOf(screen.get()).callOnActivityResult(101, Activity.RESULT_OK, null)
        // The new instance still has to know which file the photo went to. The grid gains a third
        // item, first in the list, whose path is a .jpg in the target dir.
        idleUntil("detail reloaded") { grid(screen.get()).size == 3 }
        val photo = grid(screen.get())[0].path
        assertTrue(photo, photo.startsWith(GalleryHelper.getTargetDir()) && photo.endsWith(".jpg"))
    }

    @Test
    fun videoWithoutSizeOrFrameIsSubmittedAsItIs() {
        val detail = joinedDetail().get()
        // Registered after joinedDetail, before the first pick that needs it.
        Robolectric.setupContentProvider(Media::class.java, "media")
        val photo = File(detail.filesDir, "show.jpg").apply {
            Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 80, outputStream())
        }
        pick(detail, R.id.mLLUploadPic, photo)
        // a file the retriever reads no width, height or frame from
        val video = File(detail.filesDir, "bare.mp4").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // With no metadata added for this path, the extractor finds no frame and returns null. The
        // show must still be submitted with the video alone.
        assertNull(VideoFrameExtractor.getVideoFrame(video.path))
        pick(detail, R.id.mLLUploadVideo, video)
        detail.findViewById<View>(R.id.mTvGet).performClick()
        idleUntil("show submitted", 20_000) { taskInfo(2)["status"].asInt == 4 }
        assertTrue(taskInfo(2)["videos"].asString.endsWith(".mp4"))
        until("submitted and closed") { detail.isFinishing }
    }

    @Test
    fun serviceFeeIsPaidFromTheBalance() {
        AppTestSupport.loginAsNewUser()
        topUp("20")
        // For the service fee no deposit amount or task id is passed, and the screen shows the
        // fixed fee text by itself.
        val pay = open(PayDepositAct::class.java) { PayDepositAct.start(it, "", 0, PayDepositAct.TYPE_SERVICE_FEE) }
        assertEquals("缴纳服务费9.90元", text(pay, ViewIds.mTvDeposit))
        idleUntil("balance") { text(pay, ViewIds.mTvLeftMoney) == "20.00" }
        // with no network neither the balance nor the payment leaves the loading dialog open
        AppTestSupport.offline {
            AppTestSupport.networkError { open(PayDepositAct::class.java) { PayDepositAct.start(it, "", 0, PayDepositAct.TYPE_SERVICE_FEE) } }
            assertFalse(AppTestSupport.loadingShown())
            AppTestSupport.networkError { pay.findViewById<View>(ViewIds.mTvConfirm).performClick() }
            assertFalse(AppTestSupport.loadingShown())
        }
        // Back online, the same tap on the same screen pays.
        pay.findViewById<View>(ViewIds.mTvConfirm).performClick()
        until("paid and closed") { pay.isFinishing }
        assertEquals("缴纳成功", latestToast())
        assertEquals(1, post("getMemberInfo", token = token()).getAsJsonObject("data")["is_pay_service"].asInt)
        // The 20.00 balance minus the 9.90 fee leaves 10.10 in credit2, and is_pay_service is set
        // to 1.
        assertEquals("10.10", post("getMyCredit", token = token()).getAsJsonObject("data")["credit2"].asString)
    }

    @Test
    fun guestIsSentToLoginAndAnExpiredTaskCannotBeTaken() {
        // No one logs in during this test, so tapping take on task 8 must start the login screen.
        val guest = open(TaskDetailAct::class.java) { TaskDetailAct.start(it, 8) }
        idleUntil("detail") { text(guest, R.id.mTvTitle) == "咖啡冲泡秀" }
        guest.findViewById<View>(R.id.mTvGet).performClick()
        started(guest, LoginAct::class.java)
        val expired = open(TaskDetailAct::class.java) { TaskDetailAct.start(it, 12) }
        idleUntil("expired") { text(expired, R.id.mTvTitle) == "月饼礼盒开箱" }
        // Task 12 is expired, so the take button is hidden and a toast explains why.
        assertEquals(View.GONE, expired.findViewById<View>(R.id.mTvGet).visibility)
        assertEquals("任务已过期", latestToast())
    }
}
