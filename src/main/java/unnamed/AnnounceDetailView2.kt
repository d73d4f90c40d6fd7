/*
 * Screen contract for one announcement detail, with toasts and a loading state.
 */
package unnamed

import com.dalsavia.bean.AnnounceDetailBean

interface AnnounceDetailView2 : PagedListView {
    fun setData(detailBean: AnnounceDetailBean)
    fun showToast(message: String)
    fun showLoading(isShow: Boolean)
}
