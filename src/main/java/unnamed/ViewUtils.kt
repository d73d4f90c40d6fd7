/*
 * Thin helpers for a view's visibility and the soft keyboard; hidden views use GONE, so they take
 * no layout space.
 */
package unnamed

import android.view.View
import com.blankj.utilcode.util.KeyboardUtils

object ViewUtils {
    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun showSoftInput(view: View) {
        KeyboardUtils.showSoftInput(view)
    }

    fun hideKeyboard(view: View) {
        KeyboardUtils.hideSoftInput(view)
    }
}
