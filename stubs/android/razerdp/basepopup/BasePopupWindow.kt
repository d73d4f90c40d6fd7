// Stand-in for razerdp.basepopup.BasePopupWindow (BasePopup 2.x), not served by any registry: only the
// members this app calls, written from its callers. The content view is created in the constructor (so a
// subclass can look its views up right after super(context)) and is shown in a full-screen translucent
// Dialog over a dimmed mask, placed by the popup gravity.
package razerdp.basepopup

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import com.blankj.utilcode.util.ActivityUtils

abstract class BasePopupWindow(context: Context) {

    private val context: Context = context as? Activity ?: ActivityUtils.getTopActivity() ?: context
    private val contentView: View
    private val mask: FrameLayout
    private val dialog: Dialog
    private var popupGravity = Gravity.CENTER
    private var outSideDismiss = true
    private var showing = false

    init {
        contentView = onCreateContentView()
        // Taps on the content must not reach the mask behind it.
        contentView.isClickable = true
        mask = FrameLayout(this.context)
        mask.setBackgroundColor(MASK_COLOR)
        mask.addView(contentView, contentView.layoutParams as? FrameLayout.LayoutParams
            ?: FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        mask.setOnClickListener { if (outSideDismiss) dismiss() }
        dialog = Dialog(this.context, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(mask)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setOnDismissListener { showing = false }
    }

    abstract fun onCreateContentView(): View

    open fun onCreateShowAnimation(): Animation? = null

    open fun onCreateDismissAnimation(): Animation? = null

    /** Inflates [layoutId] keeping the root's layout params (size and margins) from the layout file. */
    fun createPopupById(layoutId: Int): View =
        LayoutInflater.from(context).inflate(layoutId, FrameLayout(context), false)

    /**
     * An id not found in the content view throws here, where BasePopup's findViewById returns
     * null.
     */
    fun <T : View> findViewById(id: Int): T = contentView.findViewById<T>(id)!!

    fun setPopupGravity(gravity: Int): BasePopupWindow {
        popupGravity = gravity
        return this
    }

    fun setBackPressEnable(enable: Boolean): BasePopupWindow {
        dialog.setCancelable(enable)
        return this
    }

    fun setOutSideDismiss(dismiss: Boolean): BasePopupWindow {
        outSideDismiss = dismiss
        return this
    }

    fun isShowing(): Boolean = showing

    fun showPopupWindow() {
        if (showing) return
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = popupGravity
        showing = true
        dialog.show()
        onCreateShowAnimation()?.let { contentView.startAnimation(it) }
    }

    /** Plays the dismiss animation, if any, and closes the window when it has run. */
    fun dismiss() {
        if (!showing) return
        showing = false
        val animation = onCreateDismissAnimation()
        if (animation == null) {
            dialog.dismiss()
            return
        }
        contentView.startAnimation(animation)
        Handler(Looper.getMainLooper()).postDelayed({
            // The host may already be gone (a declined popup finishes it); its windows went with it.
            val host = context as? Activity
            if (dialog.isShowing && (host == null || !host.isDestroyed)) dialog.dismiss()
        }, animation.duration)
    }

    private companion object {
        const val MASK_COLOR = 0x80000000.toInt()
    }
}
