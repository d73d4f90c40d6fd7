/*
 * Keeps one loading dialog, built in code, and moves it to whichever activity is currently on top.
 * show and showResult both go through obtain. obtain reuses the dialog while its owner is the same
 * live activity; otherwise it builds a new one and stores the dialog, spinner and text view in the
 * shared fields. show, showResult and dismiss each clear the main-thread handler first, so a
 * pending auto-dismiss from an earlier showResult cannot close a dialog shown afterwards.
 * progressBar and messageView are only usable once obtain has returned a dialog.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils

/**
 * The one loading dialog: a spinner with an optional message over the current screen. showResult
 * replaces the spinner by the message and closes the dialog about a second later.
 */
class LoadingManager private constructor() {
    /**
     * Null until obtain first succeeds. progressBar and messageView are set at the same time and
     * belong to this dialog's layout.
     */
    private var dialog: AppCompatDialog? = null
    private var progressBar: ProgressBar? = null
    private var messageView: TextView? = null
    /**
     * Main-looper handler that carries the delayed dismiss posted by showResult.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * The fragment manager is not used. The dialog goes to the top activity, and nothing is shown
     * when there is none.
     */
    fun show(fm: FragmentManager, msg: String = "") {
        val activity = ActivityUtils.getTopActivity() ?: return
        show(activity, msg)
    }

    fun show(context: Context, msg: String) {
        // Removes any pending dismiss, so a result shown just before cannot close this new spinner
        // a second later.
        handler.removeCallbacksAndMessages(null)
        // obtain returns null when the activity is finishing or destroyed, and then nothing is
        // shown.
        val dialog = obtain(context) ?: return
        progressBar!!.visibility = View.VISIBLE
        setMessage(msg)
        if (!dialog.isShowing) dialog.show()
    }

    /** code 0 = success, 1 = failure; both are shown the same way, then dismissed. */
    fun showResult(code: Int, msg: String) {
        handler.removeCallbacksAndMessages(null)
        val activity = ActivityUtils.getTopActivity()
        // With no top activity the existing dialog is used as it is; with neither, the call does
        // nothing.
        val dialog = (if (activity != null) obtain(activity) else this.dialog) ?: return
        progressBar!!.visibility = View.GONE
        setMessage(msg)
        if (!dialog.isShowing) dialog.show()
        // The dialog closes after 1000 ms unless a later show, showResult or dismiss removes this
        // callback first.
        handler.postDelayed({ dismiss() }, 1000)
    }

    fun dismiss() {
        handler.removeCallbacksAndMessages(null)
        val dialog = this.dialog ?: return
        val owner = dialog.ownerActivity
        // The dismiss is skipped when the owner activity is already destroyed. The field keeps the
        // dialog either way.
        if (dialog.isShowing && (owner == null || !owner.isDestroyed)) dialog.dismiss()
    }

    private fun setMessage(msg: String) {
        messageView!!.text = msg
        // An empty message hides the text view, so only the spinner stays in the panel.
        messageView!!.visibility = if (msg.isEmpty()) View.GONE else View.VISIBLE
    }

    /** Reuses the dialog while it belongs to the same live activity, otherwise builds a new one. */
    private fun obtain(context: Context): AppCompatDialog? {
        // A context that is not an activity falls back to the top activity.
        val activity = context as? Activity ?: ActivityUtils.getTopActivity() ?: return null
        if (activity.isFinishing || activity.isDestroyed) return null
        val current = dialog
        // Same owner: the dialog and its view fields are reused unchanged.
        if (current != null && current.ownerActivity === activity) return current
        if (current != null && current.isShowing) {
            // the earlier screen's window may be gone already, as BaseActivity.dismissDownloadDialog allows for
            try {
                // dismiss also clears the handler. The old dialog is then dropped when the fields
                // are replaced below.
                dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val padding = SizeUtils.dp2px(16f)
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        layout.minimumWidth = SizeUtils.dp2px(100f)
        layout.setPadding(padding, padding, padding, padding)
        layout.background = GradientDrawable().apply {
            setColor(0xCC000000.toInt())
            cornerRadius = SizeUtils.dp2px(8f).toFloat()
        }
        val bar = ProgressBar(activity)
        layout.addView(bar)
        val text = TextView(activity)
        text.setTextColor(Color.WHITE)
        text.gravity = Gravity.CENTER
        text.setPadding(0, padding / 2, 0, 0)
        layout.addView(text)

        val newDialog = AppCompatDialog(activity)
        newDialog.setOwnerActivity(activity)
        newDialog.setContentView(layout)
        // Not cancelable, so the dialog only closes through dismiss or the timer that showResult
        // posts.
        newDialog.setCancelable(false)
        // Transparent window background, so only the rounded panel is visible.
        newDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog = newDialog
        progressBar = bar
        messageView = text
        return newDialog
    }

    companion object {
        /**
         * Created eagerly; all callers share this instance's dialog, views and handler.
         */
        private val instance = LoadingManager()

        @JvmStatic
        fun getInstance(): LoadingManager = instance
    }
}
