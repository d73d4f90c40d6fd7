// Stand-in for com.jalrilio.previewpvlib.wight.SmoothImageView (the image-preview library's image view), which
// the first commit does not hold: only the members this app calls, written from its callers. The preview
// plays no zoom transition, so the view always stays in STATE_NORMAL.
package com.jalrilio.previewpvlib.wight

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class SmoothImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    enum class Status { STATE_NORMAL }

    val status: Status = Status.STATE_NORMAL
}
