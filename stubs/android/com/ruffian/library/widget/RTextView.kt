// Stand-in for com.ruffian.library.widget.RTextView (RWidgetHelper), not served by any registry: the app only
// uses the plain TextView API on it, so this is a plain TextView subclass.
package com.ruffian.library.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * XML styling attributes are ignored here, unlike RWidgetHelper, which draws them.
 */
open class RTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs)
