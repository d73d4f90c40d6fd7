/*
 * View callbacks for loading state, toasts and the list of member levels.
 */
package unnamed

import com.dalsavia.bean.MemberLevelBean

interface MemberLevelView : PagedListView {
    fun showLoading()
    fun hideLoading()
    fun showToast(msg: String)
    fun setLevel(levels: List<MemberLevelBean>)
}
