/*
 * Serves as the base for the app's activities: it locks portrait orientation, reports pause and
 * resume to MobclickAgent, and wires an optional toolbar. It also hides the soft keyboard when a
 * touch lands outside the focused EditText, and downloads and installs an APK update. The update
 * flow starts in showDownloadDialog, which builds a non-cancelable progress dialog and a
 * MainHandler; downloadFile then reads the URL on a worker thread and posts messages 1, 2 or 3 to
 * that handler. downloadPercent is the shared state: the worker writes it and the handler reads it
 * on the main thread. Toolbar setters act only on views that initToolbar has found.
 */
package com.dalsavia.base

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.appbar.AppBarLayout
import com.dalsavia.R
import com.umeng.analytics.MobclickAgent
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import unnamed.ActivityInitializer
import unnamed.ApkInstaller
import unnamed.ContextProvider
import unnamed.GalleryHelper

abstract class BaseActivity : AppCompatActivity(), ContextProvider {
    /**
     * Set by showDownloadDialog; dismissDownloadDialog sets it back to null.
     */
    var downloadDialog: AlertDialog? = null
    /**
     * A new instance is created in each showDownloadDialog; the download thread dereferences it,
     * so it must be set before downloadFile starts.
     */
    var mainHandler: MainHandler? = null
    var titleView: TextView? = null
    var rightTextView: TextView? = null
    var backImageView: ImageView? = null
    var rightImageView: ImageView? = null
    var appBarLayout: AppBarLayout? = null
    /**
     * Written by the download thread and read on the main thread when MainHandler handles message
     * 1.
     */
    var downloadPercent = 0
    var mDownLoadingView: ProgressBar? = null
    var mDownLoadPercent: TextView? = null
    var mDownLoadTotal: TextView? = null
    /**
     * Subclasses can set this to false to keep the keyboard open when the user touches outside the
     * field.
     */
    var hideKeyboardOnTouch: Boolean = true

    override val context: Activity
        get() = this

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        ActivityInitializer.init(this)
    }

    public override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    public override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    /**
     * The four casts throw if tv_title, tv_right, iv_back or iv_right is missing, while
     * appbar_layout may be absent because applyToolbarOffset accepts null.
     */
    fun initToolbar(activity: Activity) {
        // fails fast when the layout has no toolbar
        val toolbar = activity.findViewById<View>(R.id.toolbar) as Toolbar
        titleView = activity.findViewById<View>(R.id.tv_title) as TextView
        rightTextView = activity.findViewById<View>(R.id.tv_right) as TextView
        backImageView = activity.findViewById<View>(R.id.iv_back) as ImageView
        rightImageView = activity.findViewById<View>(R.id.iv_right) as ImageView
        appBarLayout = activity.findViewById<AppBarLayout>(R.id.appbar_layout)
        // The app bar grows by the status bar height, so its content sits below the status bar.
        applyToolbarOffset(appBarLayout)
        setBackClickListener()
    }

    fun setBackClickListener() {
        if (backImageView != null) {
            backImageView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    onBackPressed()
                }
            })
        }
    }


    /**
     * Shows the right text view if it is hidden and then sets its text; when initToolbar found no
     * view, nothing happens.
     */
    fun setRightText(text: String) {
        if (((rightTextView == null) || (rightTextView!!.getVisibility() != View.VISIBLE))) {
            if (rightTextView != null) rightTextView!!.setVisibility(View.VISIBLE)
        }
        if (rightTextView != null) rightTextView!!.text = text
    }

    fun setTitleText(title: String) {
        if (titleView != null) {
            titleView!!.text = (title)
        }
    }

    fun setBackIcon(res: Int) {
        if (backImageView != null) {
            backImageView!!.setImageResource(res)
        }
    }

    /**
     * Same pattern as setRightText: the view is made visible before use, and the call is ignored
     * while rightImageView is null.
     */
    fun setRightImgClickListener(listener: View.OnClickListener) {
        if (((rightImageView == null) || (rightImageView!!.getVisibility() != View.VISIBLE))) {
            if (rightImageView != null) rightImageView!!.setVisibility(View.VISIBLE)
        }
        if (rightImageView != null) rightImageView!!.setOnClickListener(listener)
    }

    fun setRightTextClickListener(listener: View.OnClickListener) {
        if (((rightTextView == null) || (rightTextView!!.getVisibility() != View.VISIBLE))) {
            if (rightTextView != null) rightTextView!!.setVisibility(View.VISIBLE)
        }
        if (rightTextView != null) rightTextView!!.setOnClickListener(listener)
    }

    /**
     * Overrides Activity.setTitleColor but treats color as a color resource id resolved through
     * ContextCompat.getColor, not as an ARGB value.
     */
    override fun setTitleColor(color: Int) {
        if (((titleView == null) || (titleView!!.getVisibility() != View.VISIBLE))) {
            if (titleView != null) titleView!!.setVisibility(View.VISIBLE)
        }
        if (titleView != null) {
            titleView!!.setTextColor(ContextCompat.getColor(this, color))
        }
    }

    val statusBarHeight: Int
        get() {
            return BarUtils.getStatusBarHeight()
        }

    val toolbarHeight: Int
        get() {
            // For example, a 72 px status bar plus a dimension of 150.6 px gives 72 + 150 = 222,
            // since toInt truncates.
            return statusBarHeight + resources.getDimension(R.dimen.toolbarHeight).toInt()
        }

    /**
     * Only LinearLayout, RelativeLayout and FrameLayout params get the new height; other types
     * keep theirs but still get the top padding, which also sets left, right and bottom padding to
     * 0.
     */
    fun applyToolbarOffset(view: View?) {
        if (view != null) {
            if (view.layoutParams is LinearLayout.LayoutParams) {
                (view.layoutParams as LinearLayout.LayoutParams).height = toolbarHeight
            } else if (view.layoutParams is RelativeLayout.LayoutParams) {
                (view.layoutParams as RelativeLayout.LayoutParams).height = toolbarHeight
            } else if (view.layoutParams is FrameLayout.LayoutParams) {
                (view.layoutParams as FrameLayout.LayoutParams).height = toolbarHeight
            }
            view.setPadding(0, statusBarHeight, 0, 0)
        }
    }

    fun makeAppBarTransparent() {
        if (appBarLayout != null) {
            appBarLayout!!.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * On ACTION_DOWN the keyboard is hidden first and then the normal dispatch runs. Other actions
     * go to the window and fall back to onTouchEvent, in the order the default dispatch uses.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = getCurrentFocus()
            if (isTouchOutsideEditText(v, ev) && hideKeyboardOnTouch) {
                val imm =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                // v is non-null here because isTouchOutsideEditText returns false for a null
                // focus.
                imm.hideSoftInputFromWindow(v!!.getWindowToken(), 0)
            }
            return super.dispatchTouchEvent(ev)
        }
        if (window.superDispatchTouchEvent(ev)) {
            return true
        }
        return onTouchEvent(ev)
    }


    /**
     * Bound to the main looper, so messages from the worker thread update views on the UI thread.
     */
    inner class MainHandler : Handler(Looper.getMainLooper()) {
        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // 1: progress, 2: finished, 3: failed
            when (msg.what) {
                // Uses views set in showDownloadDialog, so this message is only valid after that
                // method has run. For example, a downloadPercent of 42 shows "42%" and "42/100".
                1 -> {
                    mDownLoadingView!!.setProgress(downloadPercent)
                    mDownLoadPercent!!.text = downloadPercent.toString() + "%"
                    mDownLoadTotal!!.text = downloadPercent.toString() + "/100"
                }

                2 -> {
                    // The dialog is dismissed before ApkInstaller.installApk is called.
                    dismissDownloadDialog()
                    ApkInstaller.installApk(this@BaseActivity)
                }

                3 -> {
                    dismissDownloadDialog()
                    ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
                    ToastUtils.showShort("下载失败，请检查网络")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from the install settings that ApkInstaller opened: the update installs once allowed.
        if (requestCode == 104 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packageManager.canRequestPackageInstalls()) {
            ApkInstaller.startInstallIntent(this)
        }
    }

    /**
     * The field is cleared in finally even when dismiss throws, so a second call does nothing.
     */
    fun dismissDownloadDialog() {
        if (downloadDialog != null && downloadDialog!!.isShowing) {
            try {
                downloadDialog!!.dismiss()
            } catch (ex: IllegalArgumentException) {
                ex.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                downloadDialog = null
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun showDownloadDialog(url: String) {
        // Created before downloadFile because the worker thread posts every result through this
        // handler.
        mainHandler = MainHandler()
        val builder = AlertDialog.Builder(this)
        val view = View.inflate(this, R.layout.pop_download, null)
        mDownLoadingView =
            view.findViewById<ProgressBar>(R.id.mUpdateProgress)
        mDownLoadPercent =
            view.findViewById<TextView>(R.id.mTvPercent)
        mDownLoadTotal = view.findViewById<TextView>(R.id.mTvTotal)
        mDownLoadPercent!!.text = "0%"
        mDownLoadTotal!!.text = "0/100"
        builder.setView(view)
        downloadDialog = builder.create()
        // Not cancelable, so the dialog stays until message 2 or 3 dismisses it.
        downloadDialog!!.setCancelable(false)
        downloadDialog!!.show()
        downloadFile(url)
    }

    fun downloadFile(url: String) {
        // Network and file work run off the main thread, and all UI feedback goes through
        // mainHandler messages.
        val updateThread = Thread(object : Runnable {
            override fun run() {
                try {
                    val conn = URL(url).openConnection() as HttpURLConnection
                    conn.connect()
                    val inputStream = conn.inputStream
                    val fileLength = conn.contentLength
                    val sdcardPath: String?
                    if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                        sdcardPath = GalleryHelper.downloadDir
                    } else {
                        mainHandler!!.sendEmptyMessage(3)
                        return
                    }
                    val dirFile: File = File(sdcardPath)
                    if (!(dirFile.exists())) {
                        dirFile.mkdirs()
                    }
                    val file = File(GalleryHelper.apkPath)
                    if ((file.exists())) {
                        file.deleteOnExit()
                    }
                    val fos = FileOutputStream(file)
                    val buf = ByteArray(1024)
                    var downLoadFileSize = 0
                    while (true) {
                        val numRead = inputStream.read(buf)
                        // read returns -1 at the end of the stream; that ends the loop, reports
                        // success with message 2 and closes both streams.
                        if (numRead <= 0) {
                            mainHandler!!.sendEmptyMessage(2)
                            fos.close()
                            inputStream.close()
                            return
                        }
                        downLoadFileSize += numRead
                        // The percentage compares bytes read so far with contentLength; for
                        // example, 512000 of 2048000 bytes gives 25. A progress message goes out
                        // for every chunk of up to 1024 bytes, before that chunk is written.
                        downloadPercent = (downLoadFileSize.toFloat() / fileLength * 100).toInt()
                        mainHandler!!.sendEmptyMessage(1)
                        fos.write(buf, 0, numRead)
                    }
                } catch (e: Exception) {
                    // Any failure while connecting, reading or writing is reported as message 3.
                    mainHandler!!.sendEmptyMessage(3)
                    e.printStackTrace()
                }
            }
        })
        updateThread.start()
    }

    /**
     * Returns false when nothing has focus or the focused view is not an EditText, so the keyboard
     * is left alone in those cases.
     */
    fun isTouchOutsideEditText(focus: View?, ev: MotionEvent): Boolean {
        if ((focus == null) || (focus !is EditText)) {
            return false
        }
        // Takes the focused view's rectangle in window coordinates, which is then compared with
        // the touch point.
        val loc = intArrayOf(0, 0)
        focus.getLocationInWindow(loc)
        val x = loc[0]
        val y = loc[1]
        val bottom = y + focus.getHeight()
        val right = x + focus.getWidth()

        // Bounds are strict, so a touch exactly on an edge counts as outside, and a zero width or
        // height makes every touch count as outside. For example, an EditText at (100, 200) sized
        // 300x80 is hit only for 100 < x < 400 and 200 < y < 280, so a touch at (50, 250) returns
        // true.
        return !(((((x < right) && (ev.x > x) && (ev.x < right)) && (y < bottom)) && (ev.y > y) && (ev.y < bottom)))
    }
}
