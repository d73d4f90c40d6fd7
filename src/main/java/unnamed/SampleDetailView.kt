/*
 * Callbacks a sample-detail screen offers its presenter beyond the paged-list ones: details,
 * loading text, result status, success and toasts.
 */
package unnamed

import com.dalsavia.bean.SampleDetailBean

interface SampleDetailView : PagedListView {
    fun setInfo(bean: SampleDetailBean)
    fun showLoading(visible: Boolean, text: String)
    fun showResult(status: Int, message: String)
    fun backSuccess()
    fun showToast(message: String)
}
