/*
 * Shows a centred popup whose views are all built in code. onCreateContentView makes the layout
 * with generated view ids, and the init block looks those views up to fill in the builder's title,
 * content and confirm text and to wire the two buttons. Each button dismisses the popup and then
 * passes a code to the builder's listener: 1 for confirm, 0 for cancel. The cancel button always
 * exists but is visible only when withCancel is true. UpdateDialog passes true; the public
 * constructor passes false.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.Utils
import razerdp.basepopup.BasePopupWindow

/**
 * A centred message popup with a title, a text and a confirm button; confirm reports 1 to the
 * listener. UpdateDialog adds a cancel button, which reports 0.
 */
open class MessageDialog protected constructor(context: Context, builder: Builder, withCancel: Boolean) :
    BasePopupWindow(context) {

    /**
     * Public entry for the plain message popup: confirm only, with the cancel button hidden.
     */
    constructor(context: Context, builder: Builder) : this(context, builder, false)

    /**
     * Title, content and confirm text are copied into the views at construction. The listener is
     * read at click time, so setting it after build still takes effect.
     */
    open class Builder(val context: Context) {
        var title = ""
        var content = ""
        var confirmText = "确定"
        var listener: DataLoader? = null

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setContent(content: String): Builder {
            this.content = content
            return this
        }

        fun setConfirmText(confirmText: String): Builder {
            this.confirmText = confirmText
            return this
        }

        fun setListener(listener: DataLoader): Builder {
            this.listener = listener
            return this
        }

        // Open so that UpdateDialog.Builder can return a dialog with cancel enabled.
        open fun build(): MessageDialog = MessageDialog(context, this)
    }

    init {
        findViewById<TextView>(TITLE_ID).text = builder.title
        findViewById<TextView>(CONTENT_ID).text = builder.content
        val confirm = findViewById<TextView>(CONFIRM_ID)
        confirm.text = builder.confirmText
        confirm.setOnClickListener {
            // The popup is dismissed before the listener runs. Without a listener, the button only
            // closes it.
            dismiss()
            builder.listener?.loadData(1)
        }
        val cancel = findViewById<TextView>(CANCEL_ID)
        // Hidden rather than removed, so the lookup by CANCEL_ID works in both variants.
        cancel.visibility = if (withCancel) View.VISIBLE else View.GONE
        cancel.setOnClickListener {
            dismiss()
            builder.listener?.loadData(0)
        }
        setPopupGravity(Gravity.CENTER)
    }

    override fun onCreateContentView(): View {
        // The views are created on the application context, not on the popup's context.
        val context = Utils.getApp()
        val padding = SizeUtils.dp2px(16f)
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(padding, padding, padding, padding / 2)
        root.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = SizeUtils.dp2px(8f).toFloat()
        }
        // Width is four fifths of the screen, e.g. 1080 * 4 / 5 = 864 px on a 1080 px wide screen;
        // height wraps the content.
        root.layoutParams = FrameLayout.LayoutParams(
            ScreenUtils.getScreenWidth() * 4 / 5, FrameLayout.LayoutParams.WRAP_CONTENT
        )

        val title = TextView(context)
        title.id = TITLE_ID
        title.gravity = Gravity.CENTER
        title.textSize = 17f
        title.setTextColor(Color.BLACK)
        root.addView(title)

        val content = TextView(context)
        content.id = CONTENT_ID
        content.textSize = 15f
        content.setTextColor(Color.DKGRAY)
        content.setPadding(0, padding, 0, padding)
        root.addView(content)

        val buttons = LinearLayout(context)
        buttons.orientation = LinearLayout.HORIZONTAL
        // Cancel sits left of confirm, and each takes half the row through weight 1 and width 0.
        buttons.addView(button(context, CANCEL_ID, "取消", Color.GRAY), LinearLayout.LayoutParams(0, SizeUtils.dp2px(44f), 1f))
        // The confirm label is left empty here; init fills it from the builder.
        buttons.addView(button(context, CONFIRM_ID, "", Color.parseColor("#3a78ef")), LinearLayout.LayoutParams(0, SizeUtils.dp2px(44f), 1f))
        root.addView(buttons)
        return root
    }

    private fun button(context: Context, id: Int, text: String, color: Int): TextView {
        val view = TextView(context)
        view.id = id
        view.text = text
        view.gravity = Gravity.CENTER
        view.textSize = 16f
        view.setTextColor(color)
        return view
    }

    private companion object {
        /**
         * Generated once per process and shared by every instance, so the lookups in init find the
         * views built in onCreateContentView.
         */
        val TITLE_ID = View.generateViewId()
        val CONTENT_ID = View.generateViewId()
        val CANCEL_ID = View.generateViewId()
        val CONFIRM_ID = View.generateViewId()
    }
}

/**
 * The update prompt: MessageDialog with a cancel button; the listener gets 0 = cancel, 1 = update.
 */
class UpdateDialog(context: Context, builder: MessageDialog.Builder) : MessageDialog(context, builder, true) {
    /**
     * Only build is overridden. The inherited setters still return this object, so build
     * dispatches here and yields an UpdateDialog.
     */
    class Builder(context: Context) : MessageDialog.Builder(context) {
        override fun build(): UpdateDialog = UpdateDialog(context, this)
    }
}
