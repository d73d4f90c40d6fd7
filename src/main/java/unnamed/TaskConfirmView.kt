/*
 * Task confirmation screen callbacks for loading and messages, result codes, detail and confirm
 * data, and a commit-success hook.
 */
package unnamed

import com.dalsavia.bean.ShowDetailBean
import com.dalsavia.bean.TaskConfirmBean

interface TaskConfirmView : PagedListView {
    fun showLoading(isShow: Boolean, msg: String)
    fun showToast(msg: String)
    fun showResult(code: Int, msg: String)
    fun setData(data: ShowDetailBean)
    fun setConfirmData(data: TaskConfirmBean)
    fun commitSuccess()
}
