/*
 * Each setNoticeList rebuilds one TextView per notice. The flipper then cycles them every three
 * seconds, sliding the old line up and out as the new one comes in from below. The click handler
 * matches displayedChild against the stored list, so the list and the children must stay in step,
 * and setNoticeList replaces both together. After setting a list, the caller must start flipping
 * again.
 */
package com.dalsavia.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextView
import android.widget.ViewFlipper

/**
 * Notices shown one line at a time, each scrolling up out of view as the next comes in; a tap reports the
 * notice shown.
 */
class NoticeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewFlipper(context, attrs) {

    interface OnNoticeClickListener {
        fun onNoticeClick(position: Int, text: String)
    }

    private var notices: List<String> = emptyList()
    private var listener: OnNoticeClickListener? = null

    init {
        flipInterval = 3000
        // The offsets are fractions of the view's own height: the new line moves from one height
        // below to rest, and the old line from rest to one height above.
        inAnimation = slide(1f, 0f)
        outAnimation = slide(0f, -1f)
        setOnClickListener {
            val position = displayedChild
            // The index check makes a tap do nothing when there are no notices.
            if (position in notices.indices) listener?.onNoticeClick(position, notices[position])
        }
    }

    private fun slide(fromY: Float, toY: Float): Animation =
        TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY
        ).apply { duration = 500 }

    fun setNoticeList(list: List<String>) {
        // Stopping first keeps the flipper from advancing while its children are swapped.
        stopFlipping()
        removeAllViews()
        notices = list
        for (notice in list) {
            val textView = TextView(context)
            textView.text = notice
            textView.setSingleLine()
            textView.ellipsize = TextUtils.TruncateAt.END
            textView.gravity = Gravity.CENTER_VERTICAL
            textView.setTextColor(Color.parseColor("#333333"))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            addView(textView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    /** Flips only when there is more than one notice. */
    override fun startFlipping() {
        if (childCount > 1) super.startFlipping()
    }

    fun setOnNoticeClickListener(listener: OnNoticeClickListener) {
        this.listener = listener
    }
}
