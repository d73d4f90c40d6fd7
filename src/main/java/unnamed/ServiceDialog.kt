/*
 * Shows customer service contacts in a plain dialog built in code. The private constructor leaves
 * Builder as the only way in. Builder collects the QQ, WeChat and QR code values. The init block
 * renders them as a title, two text rows, a 160 dp image loaded by Glide from qrcode, and a save
 * link. The save link saves nothing itself: it passes 1 to the builder's data loader and does
 * nothing when none was set.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide

/**
 * Customer service contacts: QQ, WeChat and a QR code; the save button reports 1 to the loader,
 * which saves the QR code.
 */
class ServiceDialog private constructor(context: Context, builder: Builder) : AppCompatDialog(context) {

    /**
     * Text values are copied into views at construction, while dataLoader is read at each click,
     * so setting it after build still takes effect.
     */
    class Builder(private val context: Context) {
        var qq = ""
        var wechat = ""
        var qrcode = ""
        var dataLoader: DataLoader? = null

        fun setQq(qq: String): Builder {
            this.qq = qq
            return this
        }

        fun setWechat(wechat: String): Builder {
            this.wechat = wechat
            return this
        }

        fun setQrcode(qrcode: String): Builder {
            this.qrcode = qrcode
            return this
        }

        fun setDataLoader(dataLoader: DataLoader): Builder {
            this.dataLoader = dataLoader
            return this
        }

        fun build(): ServiceDialog = ServiceDialog(context, this)
    }

    init {
        val padding = SizeUtils.dp2px(16f)
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER_HORIZONTAL
        root.setPadding(padding, padding, padding, padding)
        root.setBackgroundColor(Color.WHITE)
        root.addView(text(context, "联系客服", 17f))
        root.addView(text(context, "QQ：${builder.qq}", 15f))
        root.addView(text(context, "微信：${builder.wechat}", 15f))
        val qrSize = SizeUtils.dp2px(160f)
        val qrView = ImageView(context)
        root.addView(qrView, LinearLayout.LayoutParams(qrSize, qrSize))
        // Glide loads qrcode into the fixed 160 dp square without blocking construction.
        Glide.with(context).load(builder.qrcode).into(qrView)
        val save = text(context, "保存二维码", 16f)
        save.setTextColor(Color.parseColor("#3a78ef"))
        save.setOnClickListener { builder.dataLoader?.loadData(1) }
        root.addView(save)
        setContentView(root)
    }

    /**
     * Shared style for every row: black, centred, with 6 dp of vertical padding. The save link
     * overrides the colour afterwards.
     */
    private fun text(context: Context, value: String, size: Float): TextView {
        val view = TextView(context)
        view.text = value
        view.textSize = size
        view.setTextColor(Color.BLACK)
        view.gravity = Gravity.CENTER
        view.setPadding(0, SizeUtils.dp2px(6f), 0, SizeUtils.dp2px(6f))
        return view
    }
}
