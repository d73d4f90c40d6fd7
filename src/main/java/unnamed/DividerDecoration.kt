/*
 * Reserves room for a divider in getItemOffsets and paints the drawable into that room in onDraw.
 * Both use the same thickness and skip the last item the same way, so the two must change
 * together. A null context gives no drawable: space is still reserved when size is positive, but
 * nothing is drawn.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * A divider drawable after every item but the last, size px thick (the drawable's own size when 0).
 */
class DividerDecoration(context: Context?, private val orientation: Int, @DrawableRes drawable: Int, size: Int) :
    RecyclerView.ItemDecoration() {

    private val divider: Drawable? = context?.let { ContextCompat.getDrawable(it, drawable) }
    /**
     * Example: size 0 with a vertical list and a drawable 2 px tall gives a thickness of 2; a
     * missing drawable gives 0.
     */
    private val thickness: Int = if (size > 0) size else
        (if (orientation == RecyclerView.VERTICAL) divider?.intrinsicHeight else divider?.intrinsicWidth)?.coerceAtLeast(0) ?: 0

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view without an adapter position (-1) and the last item get no gap.
        if (position < 0 || position >= state.itemCount - 1) return
        if (orientation == RecyclerView.VERTICAL) outRect.bottom = thickness else outRect.right = thickness
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val drawable = divider ?: return
        for (i in 0..parent.childCount - 1) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position < 0 || position >= state.itemCount - 1) continue
            if (orientation == RecyclerView.VERTICAL) {
                // Each divider starts at the child's bottom edge and is inset by the parent's side
                // padding.
                val top = child.bottom
                drawable.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + thickness)
            } else {
                val left = child.right
                drawable.setBounds(left, parent.paddingTop, left + thickness, parent.height - parent.paddingBottom)
            }
            drawable.draw(c)
        }
    }
}
