/*
 * Treats the icon and the text as one block: it measures their combined width and shifts the
 * canvas before the normal draw.
 */
package com.dalsavia.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView that draws its left compound drawable and its text together, centred horizontally.
 */
class CenterDrawableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        if (compoundDrawables[0] != null) {
            // Start gravity puts the text right after the icon, so the shift in onDraw alone
            // decides where the block sits.
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }
    }

    override fun onDraw(canvas: Canvas) {
        val left = compoundDrawables[0]
        if (left != null) {
            val bodyWidth = paint.measureText(text.toString()) + compoundDrawablePadding + left.intrinsicWidth
            canvas.save()
            // Example: width 300, no padding and a body 100 wide shifts by 100, which leaves 100
            // on each side.
            canvas.translate((width - paddingLeft - paddingRight - bodyWidth) / 2, 0f)
            super.onDraw(canvas)
            canvas.restore()
        } else {
            super.onDraw(canvas)
        }
    }
}
