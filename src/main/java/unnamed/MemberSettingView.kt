/*
 * Member settings screen contract: loading with an optional message, toasts, settings and avatar
 * display, and save results.
 */
package unnamed

import com.dalsavia.bean.MemberSettingBean

interface MemberSettingView : PagedListView {
    fun showLoading(show: Boolean, message: String?)
    fun showToast(message: String)
    fun setInfo(bean: MemberSettingBean)
    fun setHeaderView(headerUrl: String)
    fun showResult(code: Int, message: String?)

    fun saveSuccess()
}
