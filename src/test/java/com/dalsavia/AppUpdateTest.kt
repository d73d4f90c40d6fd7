/*
 * Starts MainActivity while the server reports a newer version, so the update prompt appears, then
 * checks the apk download, its failure paths and the hand-off to the installer. Before each test,
 * external storage is mounted and FileProvider's cached roots are cleared. After each test, the
 * server version is set back. Downloads run off the main thread, so each test waits for the
 * progress dialog to close before it checks anything.
 */
package com.dalsavia

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import unnamed.GalleryHelper
import unnamed.SpUtils
import java.util.zip.ZipFile

/** J28: the update prompt's 更新 downloads the apk with a progress dialog, then hands it to the installer. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {

    @Before
    fun newerVersion() {
        // With no privacy popup, the latest dialog that tapUpdate waits for is the update prompt.
        SpUtils.put("is_first_show_privacy", false)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        AppTestSupport.server.setVersion("9.9.9")
        AppTestSupport.forgetFileProviderRoots()
    }

    @After
    fun currentVersion() = AppTestSupport.server.setVersion("1.1.0")

    /** Starts the app and taps 更新 in the update prompt. */
    private fun tapUpdate(beforeTap: () -> Unit = {}): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppTestSupport.idleUntil("update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // beforeTap runs after the prompt shows and before the tap, so a failure can be set up
        // between the two.
        beforeTap()
        findText(ShadowDialog.getLatestDialog().window!!.decorView, "更新").performClick()
        return activity
    }

    @Test
    fun downloadsWithProgressThenInstalls() {
        // Installs are already allowed here, so the install intent comes next, not the settings
        // screen.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setCanRequestPackageInstalls(true)
        val activity = tapUpdate()
        val progress = activity.downloadDialog!!
        assertTrue(progress.isShowing)
        AppTestSupport.idleUntil("download") { !progress.isShowing }

        assertEquals(100, activity.mDownLoadingView!!.progress)
        assertEquals("100%", activity.mDownLoadPercent!!.text.toString())
        // The downloaded file is a zip whose manifest entry holds the served version's text, which
        // shows the 9.9.9 build was fetched.
        ZipFile(GalleryHelper.apkPath).use { apk ->
            assertEquals("stand-in apk 9.9.9", apk.getInputStream(apk.getEntry("AndroidManifest.xml")).reader().readText())
        }
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://com.dalsavia.file.provider/external_files/download/update.apk", install.data.toString())
    }

    @Test
    fun failedDownloadClosesDialogAndSaysSo() {
        // the server moves on to another release after the prompt, so the prompted apk is gone; or there is no storage
        for (failure in listOf({ AppTestSupport.server.setVersion("9.9.10") },
                { ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED) })) {
            // Without the reset, the second round's toast check could pass on the first round's
            // toast.
            ShadowToast.reset()
            val activity = tapUpdate(failure)
            val progress = activity.downloadDialog!!
            AppTestSupport.idleUntil("download failure") { !progress.isShowing }
            assertEquals("下载失败，请检查网络", AppTestSupport.latestToast())
            assertNull(shadowOf(activity).nextStartedActivity)
        }
    }

    @Test
    fun installWaitsUntilTheUserAllowsInstallsFromThisApp() {
        val activity = tapUpdate()
        val progress = activity.downloadDialog!!
        AppTestSupport.idleUntil("download") { !progress.isShowing }
        // Without install permission, the app first opens the unknown-sources settings for its own
        // package and waits for a result.
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.action)
        assertEquals("package:com.dalsavia", settings.intent.dataString)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setCanRequestPackageInstalls(true)
        // The result is CANCELED, yet the install intent still follows once the permission has
        // been granted.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).nextStartedActivity.type)
    }

    /**
     * Searches depth-first for a TextView with exactly this text. A branch with no match throws,
     * and runCatching skips it; if no child matches, first throws NoSuchElementException.
     */
    private fun findText(view: View, text: String): View = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).asSequence()
            .mapNotNull { runCatching { findText(view.getChildAt(it), text) }.getOrNull() }.first()
        else -> throw NoSuchElementException(text)
    }
}
