/*
 * Shows a centred modal popup whose text has two fixed character ranges turned into links; each
 * link opens CommonWebActivity with a title and URL extra. A Builder holds the context and an
 * optional DataLoader. Confirm passes loadData(1) and cancel passes loadData(0), and the popup
 * closes either way. Back press and outside taps are disabled, so one of the two buttons has to be
 * chosen.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import com.dalsavia.R
import com.dalsavia.common.CommonWebActivity
import razerdp.basepopup.BasePopupWindow

class PrivacyPopup : BasePopupWindow {

    class UserAgreementSpan(private val context: Context) : ClickableSpan() {
        override fun onClick(widget: View) {
            val intent = Intent(context, CommonWebActivity::class.java)
            intent.putExtra("title", "用户协议")
            intent.putExtra("url", "https://www.studio.example/user_agreement.html")
            context.startActivity(intent)
        }

        override fun updateDrawState(ds: TextPaint) {
            // Only the colour is set here; super is not called, so ClickableSpan's default link
            // styling is not applied.
            ds.color = Color.parseColor("#3a78ef")
            ds.linkColor = Color.TRANSPARENT
            ds.underlineColor = Color.TRANSPARENT
        }
    }

    class PrivacyPolicySpan(private val context: Context) : ClickableSpan() {
        override fun onClick(widget: View) {
            val intent = Intent(context, CommonWebActivity::class.java)
            intent.putExtra("title", "隐私政策")
            intent.putExtra("url", "https://www.studio.example/privacy.html")
            context.startActivity(intent)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.parseColor("#3a78ef")
            ds.linkColor = Color.TRANSPARENT
            ds.underlineColor = Color.TRANSPARENT
        }
    }

    class Builder(val mContext: Context){

        /**
         * This is optional; when it is null, the buttons only dismiss the popup.
         */
        var listener: DataLoader? = null
            private set

        fun setListener(listener: DataLoader):Builder{
            this.listener = listener
            return this;
        }

        fun build(): PrivacyPopup {
            return PrivacyPopup(mContext, this)
        }

    }

    constructor(context: Context, builder: Builder) : super(context) {

        val mTvContent = findViewById<TextView>(R.id.mTvContent)
        val contentStr = mTvContent.text.toString()
        val ssb = SpannableStringBuilder(contentStr)
        // The offsets are fixed to mTvContent's layout text: characters 4 to 10 and 11 to 17, end
        // exclusive, must cover the link words. If the text changes, these numbers must change
        // too, and a text shorter than 17 characters makes setSpan throw.
        ssb.setSpan(UserAgreementSpan(context), 4, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(PrivacyPolicySpan(context), 11, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        mTvContent.text = ssb
        //  一定要设置，否则不能触发链接的点击事件
        mTvContent.movementMethod = LinkMovementMethod.getInstance()
        val mTvCancel = findViewById<TextView>(R.id.mTvCancel)
        val mTvConfirm = findViewById<TextView>(R.id.mTvConfirm)
        mTvConfirm.setOnClickListener {
            if(builder.listener != null){
                builder.listener!!.loadData(1)
            }
            dismiss()
        }
        // Cancel dismisses before notifying, the reverse of confirm's order, and passes 0 to the
        // listener.
        mTvCancel.setOnClickListener {
            dismiss()
            if(builder.listener != null){
                builder.listener!!.loadData(0)
            }
        }

        setPopupGravity(Gravity.CENTER)
        setBackPressEnable(false)
        setOutSideDismiss(false)
    }

    /**
     * Fades in from transparent over 300 ms; the dismiss animation mirrors it, from 1 to 0.
     */
    override fun onCreateShowAnimation(): Animation {
        val alpha = AlphaAnimation(0F, 1F)
        alpha.duration = 300
        alpha.interpolator = AccelerateInterpolator()
        return alpha
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.pop_privacy)
    }

    override fun onCreateDismissAnimation(): Animation {
        val alpha = AlphaAnimation(1F, 0F)
        alpha.duration = 300
        alpha.interpolator = AccelerateInterpolator()
        return alpha
    }

}
