/*
 * Screen contract adding one AnnounceDetailBean, a loading flag and toasts to paged-list
 * behaviour.
 */
package unnamed

import com.dalsavia.bean.AnnounceDetailBean

interface AnnounceDetailView: PagedListView {

    fun setData(data: AnnounceDetailBean)
    fun showLoading(isShowLoading: Boolean)
    fun showToast(msg: String)

}
