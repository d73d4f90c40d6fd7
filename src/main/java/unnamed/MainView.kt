package unnamed

import com.dalsavia.bean.MainInfoBean
import com.dalsavia.bean.MemberInfoBean

/**
 * A paged list view for the main screen, showing banners, notices, tasks, categories and member
 * info.
 */
interface MainView : PagedListView {
    /**
     * Banners arrive here as plain strings, unlike the Banner objects in showBanners.
     */
    fun showBannersAndNotices(banners: List<String>, notices: List<MainInfoBean.Notice>)
    fun showBanners(view: List<MainInfoBean.Banner>)
    fun showTasks(view: List<MainInfoBean.Task>)
    fun showCategories(view: List<MainInfoBean.Category>)
    fun showContent(show: Boolean)
    fun showMemberInfo(memberInfo: MemberInfoBean)
    fun showLoading(show: Boolean)
    fun showRefreshing(show: Boolean)
    fun showToast(toast: String)

}
