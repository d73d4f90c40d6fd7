// Stand-in for com.ruffian.library.widget.RLinearLayout (RWidgetHelper), not served by any registry: the app only
// uses the plain LinearLayout API on it, so this is a plain LinearLayout subclass.
package com.ruffian.library.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * XML styling attributes are ignored here, unlike RWidgetHelper, which draws them.
 */
open class RLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs)
