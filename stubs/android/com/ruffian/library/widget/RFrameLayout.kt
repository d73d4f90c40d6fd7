// Stand-in for com.ruffian.library.widget.RFrameLayout (RWidgetHelper), not served by any registry: the app only
// uses the plain FrameLayout API on it, so this is a plain FrameLayout subclass.
package com.ruffian.library.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * XML styling attributes are ignored here, unlike RWidgetHelper, which draws them.
 */
open class RFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
