/*
 * Runs a once-per-second countdown on a TextView for SMS retry. startTimer stores a new
 * SmsCountDownTimer in the single shared field and starts it. Each tick rewrites the text with the
 * whole seconds left, and finishing re-enables the view with retry text and full opacity.
 * cancelTimer stops the stored timer and clears the field.
 */
package unnamed

import android.content.Context
import android.os.CountDownTimer
import android.widget.TextView
import com.dalsavia.R

object CountDownHelper {

    /**
     * Holds only the most recently started timer, and cancelTimer acts on that one.
     */
    private var timer: CountDownTimer? = null

    class SmsCountDownTimer(
        private val view: TextView,
        private val context: Context,
        millisInFuture: Long,
        countDownInterval: Long,
    ) :
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            view.isEnabled = true
            view.text = context.getString(R.string.register_verify_sms_retry)
            view.alpha = 1f
        }

        override fun onTick(millisUntilFinished: Long) {
            // Whole seconds come from integer division, so 59500 ms left shows 59.
            view.text = String.format(
                context.getString(R.string.register_verify_sms_retry_format), millisUntilFinished / 1000
            )
        }
    }

    /**
     * 开始倒计时
     */
    fun startTimer(context: Context, view: TextView, millisInFuture: Long) {
        timer = SmsCountDownTimer(view, context, millisInFuture, 1000)
        timer!!.start()
    }

    /**
     * 取消倒计时
     */
    fun cancelTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }
}
