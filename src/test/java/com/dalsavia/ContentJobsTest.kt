/*
 * Tests the announcement, help and feedback screens reached from MainActivity's third tab, and the
 * image and video preview screens. Screens open as a real launch would: next takes the intent the
 * previous screen started and builds that activity from it. Expected list and detail contents are
 * fetched from the backend by POST and compared with the texts the screens render. Waits go
 * through AppTestSupport's idleUntil and settle, because replies arrive on HTTP threads.
 */
package com.dalsavia

import android.Manifest
import android.app.Activity
import android.media.MediaPlayer
import android.os.Looper
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dalsavia.ui.activity.AnnounceDetailAct
import com.dalsavia.ui.activity.AnnounceListAct
import com.dalsavia.ui.activity.ChargeMoneyAct
import com.dalsavia.ui.activity.FeedbackAct
import com.dalsavia.ui.activity.HelpDetailAct
import com.dalsavia.ui.activity.HelpListAct
import com.dalsavia.ui.activity.TaskDetailAct
import com.google.android.material.tabs.TabLayout
import com.jalrilio.previewpvlib.PreviewActivity
import com.jalrilio.previewpvlib.video.CustomVideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.GalleryHelper
import unnamed.SaveImageFragment
import unnamed.SpUtils
import java.io.File
import java.time.Duration
import java.util.TimerTask

/** J24 announcements, J25 help, J26 feedback (all from the 我的 tab) and J29 image and video preview. */
@RunWith(RobolectricTestRunner::class)
class ContentJobsTest {

    /**
     * Runs before each test, so no privacy popup covers MainActivity or becomes the latest dialog.
     */
    @Before
    fun noPrivacyPopup() = SpUtils.put("is_first_show_privacy", false)

    /** Starts the activity [from] asked for, as Android would. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // Reading nextStartedActivity takes the intent off the queue, so each call gets the next
        // start; the class check fails at once if a different screen was started.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Taps [entry] on the 我的 tab and answers the screen it opens. */
    private fun <T : Activity> fromMine(entry: Int, cls: Class<T>): T {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tab index 2 holds the entries; settle gives its content time to load before the entry is
        // tapped.
        main.findViewById<TabLayout>(R.id.mTabLayout).getTabAt(2)!!.select()
        AppTestSupport.settle(300)
        main.findViewById<View>(entry).performClick()
        return next(main, cls)
    }

    /**
     * Only page 1 is read, and the rows' titles are kept in order.
     */
    private fun titles(list: String) = AppTestSupport.post(list, "current_page" to 1)
        .getAsJsonObject("data").getAsJsonArray("data").map { it.asJsonObject["title"].asString }

    /** Opens the list screen, checks its rows and the end of the list, taps row [row] and checks the detail. */
    private fun <L : Activity, D : Activity> listThenDetail(entry: Int, list: Class<L>, api: String, detail: Class<D>, row: Int) {
        val screen = fromMine(entry, list)
        val recycler = screen.findViewById<RecyclerView>(R.id.mRecyclerView)
        // The footer row appears only once loading has ended, so the rows must equal page 1's
        // titles followed by that footer; this also means every item fits on one page.
        AppTestSupport.idleUntil("end of list") { AppTestSupport.texts(recycler).contains("没有更多数据") }
        assertEquals(titles(api) + "没有更多数据", AppTestSupport.texts(recycler))
        recycler.getChildAt(row).performClick()
        val page = next(screen, detail)
        AppTestSupport.idleUntil("detail") { page.findViewById<TextView>(R.id.mTvTitle).text.isNotEmpty() }
        val id = page.intent.getIntExtra("id", 0)
        // The detail endpoint is derived from the list endpoint: getNoticeLists becomes
        // getNoticeInfo.
        val article = AppTestSupport.post(api.replace("Lists", "Info"), "id" to id).getAsJsonObject("data")
        assertEquals(titles(api)[row], page.findViewById<TextView>(R.id.mTvTitle).text.toString())
        // The body is compared after the same legacy HTML-to-text conversion, so markup in the
        // detail does not cause a mismatch.
        assertEquals(Html.fromHtml(article["detail"].asString, Html.FROM_HTML_MODE_LEGACY).toString(),
            page.findViewById<TextView>(R.id.mTvDetail).text.toString())
    }

    @Test
    fun announcementsListToTheLastPageAndOpenOne() =
        listThenDetail(R.id.mTvAnnounce, AnnounceListAct::class.java, "getNoticeLists", AnnounceDetailAct::class.java, 0)

    @Test
    fun helpListToTheLastPageAndOpenOne() =
        listThenDetail(R.id.mTvHelp, HelpListAct::class.java, "getHelpLists", HelpDetailAct::class.java, 1)

    @Test
    fun unreachableServerShowsTheErrorViewUntilARefreshLoads() {
        // Everything inside runs with the server stopped. The screen is returned so that the
        // refresh below runs with the server back.
        val screen = AppTestSupport.offline {
            val screen = fromMine(R.id.mTvAnnounce, AnnounceListAct::class.java)
            AppTestSupport.idleUntil("error view") { screen.findViewById<View>(R.id.mErrorLayout).visibility == View.VISIBLE }
            assertEquals(View.GONE, screen.findViewById<View>(R.id.mRecyclerView).visibility)
            // an announcement that cannot load closes its loading dialog
            AppTestSupport.networkError { AnnounceDetailAct.start(screen, 1); next(screen, AnnounceDetailAct::class.java) }
            assertFalse(AppTestSupport.loadingShown())
            screen
        }
        // Once the server is back, a refresh hides the error view and fills the list.
        screen.onRefresh()
        AppTestSupport.idleUntil("list") { AppTestSupport.texts(screen.findViewById<View>(R.id.mRecyclerView)).isNotEmpty() }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.mErrorLayout).visibility)
    }

    @Test
    fun unknownAnnouncementOrHelpShowsTheServerMessage() {
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The server has no item with id 999, so each detail screen shows the server's message as
        // a toast.
        AnnounceDetailAct.start(host, 999)
        next(host, AnnounceDetailAct::class.java)
        AppTestSupport.idleUntil("announce refusal") { AppTestSupport.latestToast() == "内容不存在" }
        // Cleared so the help check cannot pass on the announcement's toast.
        ShadowToast.reset()
        HelpDetailAct.start(host, 999)
        next(host, HelpDetailAct::class.java)
        AppTestSupport.idleUntil("help refusal") { AppTestSupport.latestToast() == "内容不存在" }
    }

    @Test
    fun feedbackRefusesEmptyContentThenSubmitsAndCloses() {
        val mobile = AppTestSupport.loginAsNewUser()
        val screen = fromMine(R.id.mTvFeedback, FeedbackAct::class.java)
        val content = screen.findViewById<EditText>(R.id.mEdtContent)
        // Content of spaces only counts as empty, so the check looks at the text without its outer
        // spaces.
        content.setText("   ")
        screen.findViewById<View>(R.id.mTvCommit).performClick()
        assertEquals("内容不能为空", AppTestSupport.latestToast())

        content.setText(" 搜索结果太少 ")
        // The text is eight characters including its outer spaces, yet the counter shows 6, so it
        // counts the trimmed text; the server also receives the trimmed text.
        assertEquals("6/ 200", screen.findViewById<TextView>(R.id.mTvCount).text.toString())
        screen.findViewById<View>(R.id.mTvCommit).performClick()
        AppTestSupport.idleUntil("result") { ShadowDialog.getLatestDialog()?.let { AppTestSupport.texts(it.window!!.decorView) } == listOf("提交成功，感谢您的反馈") }
        // The screen stays open while the result shows and closes only after the clock moves on by
        // one second.
        assertFalse(screen.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(screen.isFinishing)
        assertEquals(listOf("搜索结果太少"), AppTestSupport.server.feedbackOf(mobile))
    }

    @Test
    fun imagePreviewSavesTheImageOnLongPressOnceStorageIsGranted() {
        AppTestSupport.loginAsNewUser()
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ChargeMoneyAct.start(host)
        val charge = next(host, ChargeMoneyAct::class.java)
        val qr = charge.findViewById<View>(R.id.mIvQrCode)
        // The QR code view becomes visible only after its data has loaded, so the test waits for
        // that before clicking it.
        AppTestSupport.idleUntil("payment QR code") { qr.visibility == View.VISIBLE }
        qr.performClick()
        val preview = next(charge, PreviewActivity::class.java) as FragmentActivity
        AppTestSupport.settle(500)
        val page = preview.supportFragmentManager.fragments.filterIsInstance<SaveImageFragment>().single()
        (page.requireView() as ViewGroup).getChildAt(0).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_save).performClick()

        val request = shadowOf(preview).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions.single())
        shadowOf(preview.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Passing 0, which is PERMISSION_GRANTED, stands for the user allowing the request; the
        // image is then written to the gallery folder.
        preview.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        AppTestSupport.idleUntil("saved") { AppTestSupport.latestToast() == "图片已保存到相册" }
        assertTrue(File(GalleryHelper.getTargetDir()).listFiles()!!.isNotEmpty())
    }

    @Test
    fun showVideoFromTheTaskGridPlaysInTheCustomVideoViewAndPausesOnTheControl() {
        AppTestSupport.loginAsNewUser()
        AppTestSupport.topUp("50")
        val token = SpUtils.getString("token")
        AppTestSupport.post("completeTask", "id" to 2, "status" to 1, token = token)
        // Two completeTask posts, with statuses 1 and then 4, give task 2 a submission with two
        // images and one video, so the detail grid shows three cells with the video last.
        AppTestSupport.post("completeTask", "id" to 2, "status" to 4, "thumbs" to "[\"seed/a.png\",\"seed/b.png\"]",
            "videos" to "upload/show.mp4", "videos_thumb" to "seed/cover.png", token = token)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        TaskDetailAct.start(host, 2)
        val detail = next(host, TaskDetailAct::class.java)
        val grid = detail.findViewById<RecyclerView>(R.id.mRecyclerView)
        AppTestSupport.idleUntil("show grid") { grid.childCount == 3 }
        // The third cell holds the video's cover; clicking it opens the preview at that item.
        grid.getChildAt(2).findViewById<View>(R.id.mIv).performClick()

        val preview = next(detail, PreviewActivity::class.java) as FragmentActivity
        AppTestSupport.settle(500)
        val page = preview.supportFragmentManager.fragments.filterIsInstance<SaveImageFragment>().single { it.isResumed }
        val root = page.requireView() as ViewGroup
        root.getChildAt(0).performClick()
        // After the click, the page's root holds exactly one CustomVideoView.
        val player = (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<CustomVideoView>().single()
        val video = shadowOf(player.videoView)
        assertTrue(video.videoURIString, video.videoURIString.endsWith("upload/show.mp4"))
        // The play control stays disabled until the player reports that it is prepared.
        assertFalse(player.controlPlayView.isEnabled)

        val mediaPlayer = MediaPlayer()
        // Robolectric does not prepare media on its own, so the test calls the prepared listener
        // with its own MediaPlayer; the same player later sends the buffering event.
        video.onPreparedListener.onPrepared(mediaPlayer)
        assertTrue(player.videoView.isPlaying)
        assertTrue(player.controlPlayView.isEnabled)
        assertEquals(R.drawable.party_video_pause, shadowOf(player.controlPlayView.drawable).createdFromResId)

        // a drag on the bar replaces the progress timer, it never leaves a second one running
        val running = player.progressTimer!!
        player.onStartTrackingTouch(player.seekBar)
        player.onStopTrackingTouch(player.seekBar)
        // A cancelled java.util.Timer throws IllegalStateException when asked to schedule, so this
        // shows the drag cancelled the old timer.
        assertThrows(IllegalStateException::class.java) { running.schedule(object : TimerTask() { override fun run() {} }, 60_000) }
        // with no fast-forward, a drag past what has played goes back to where playback had got to
        player.setCanMoveSeek(false)
        player.seekBar.max = 10_000
        player.setCurrentProgress(5_000)
        player.onStartTrackingTouch(player.seekBar)
        player.seekBar.progress = 8_000
        player.onStopTrackingTouch(player.seekBar)
        // The progress snaps back from 8,000 to 5,000, the last played position, and the
        // no-fast-forward toast appears.
        assertEquals(5_000, player.seekBar.progress)
        assertEquals("该视频不支持快进观看", AppTestSupport.latestToast())
        // buffering pauses playback and its progress; play runs both again
        shadowOf(mediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0)
        // Buffering start stops the progress timer and leaves it null.
        assertNull(player.progressTimer)
        player.controlPlayView.performClick()
        assertTrue(player.videoView.isPlaying)
        assertNotNull(player.progressTimer)
        player.controlPlayView.performClick()
        assertFalse(player.videoView.isPlaying)
        assertEquals(R.drawable.party_video_play, shadowOf(player.controlPlayView.drawable).createdFromResId)
        // Stops the timer so that it does not keep running after the test ends.
        player.stopProgressTimer()
    }
}
