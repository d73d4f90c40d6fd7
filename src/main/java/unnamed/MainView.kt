/*
 * Declares the calls a presenter uses to push banners, notices, tasks, categories, member info,
 * and loading, refreshing and toast state to the main screen, on top of paged-list behavior.
 */
package unnamed

import com.dalsavia.bean.MainInfoBean
import com.dalsavia.bean.MemberInfoBean

interface MainView : PagedListView {
    /**
     * Notice titles arrive here as plain strings, index matched to the notices.
     */
    fun showBannersAndNotices(titles: List<String>, notices: List<MainInfoBean.Notice>)
    fun showBanners(banners: List<MainInfoBean.Banner>)
    fun showTasks(tasks: List<MainInfoBean.Task>)
    fun showCategories(categories: List<MainInfoBean.Category>)
    fun showContent(show: Boolean)
    fun showMemberInfo(memberInfo: MemberInfoBean)
    fun showLoading(show: Boolean)
    fun showRefreshing(show: Boolean)
    fun showToast(toast: String)

}
