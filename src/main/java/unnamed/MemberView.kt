/*
 * Callbacks a member screen implements so a presenter can toggle loading, show toasts, banners and
 * member info, and deliver service data.
 */
package unnamed

import com.dalsavia.bean.MemberBannerBean
import com.dalsavia.bean.MemberInfoBean
import com.dalsavia.bean.ServiceBean

interface MemberView : PagedListView {
    fun showLoading(isShow: Boolean)
    fun showToast(msg: String)
    fun showBanners(banners: MutableList<MemberBannerBean>)
    fun showMemberInfo(info: MemberInfoBean)
    fun setService(data: ServiceBean)
}
