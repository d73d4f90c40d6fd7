/*
 * Fills the main screen and the member panel from two independent requests. loadMainInfo parses a
 * MainInfoBean and pushes banners, categories, notices and tasks to MainView one section at a
 * time; it skips empty banner and notice sections. loadMemberInfo toggles a loading indicator
 * around fetching a MemberInfoBean. Both methods recheck view attachment in each callback. On an
 * error response both prefer the server msg and fall back to the network_error string.
 */
package unnamed

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.dalsavia.R
import com.dalsavia.bean.MainInfoBean
import com.dalsavia.bean.MainInfoBean.Category
import com.dalsavia.bean.MemberInfoBean

class MainPresenter : BasePresenter<MainView>(), MainPresenting {

    override fun loadMainInfo() {
        if (!isViewAttached()) return
        // No loading indicator is shown here; only the refreshing state is cleared when the
        // request finishes.
        ApiManager.getInstance().getMainInfo().enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) return
                view.showRefreshing(false)
                view.showToast(t.message.toString())
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) return
                view.showRefreshing(false)
                val responseBean = parseResponse(response)
                if (handleResponseCode(view.context, responseBean.code, response)) {
                    val bean = GsonUtils.fromJson(responseBean.data as String, MainInfoBean::class.java)

                    //幻灯
                    if (bean.banner.isNotEmpty()) {
                        view.showBanners(bean.banner as MutableList<MainInfoBean.Banner>)
                    }

                    //分类
                    val mainCategories = ArrayList<Category>()
                    // A fixed first category with id 0 is always prepended, so showCategories runs
                    // even when the server returns none; two server categories give a list of
                    // three.
                    mainCategories.add(Category(0, "", "全部秀场"))
                    if (bean.task_category.isNotEmpty()) {
                        mainCategories.addAll(bean.task_category)
                    }
                    view.showCategories(mainCategories)

                    //公告
                    if (bean.notice.isNotEmpty()) {
                        val noticeTitles = ArrayList<String>()
                        // Titles are collected in notice order, so index i of the titles matches
                        // index i of the notices.
                        bean.notice.forEach { notice -> noticeTitles.add(notice.title) }
                        view.showBannersAndNotices(noticeTitles, bean.notice as MutableList<MainInfoBean.Notice>)
                    }

                    //任务
                    if (bean.task.isNotEmpty()) {
                        view.showTasks(bean.task as MutableList<MainInfoBean.Task>)
                        // Content visibility depends only on tasks: an empty task list hides the
                        // content even if banners or notices were shown.
                        view.showContent(true)
                    } else {
                        view.showContent(false)
                    }
                } else {
                    // A null or empty msg falls back to the localized network_error string.
                    if (StringUtils.isEmpty(responseBean.msg)) {
                        val msg = Utils.getApp().getString(R.string.network_error)
                        view.showToast(msg)
                    } else {
                        view.showToast(responseBean.msg!!)
                    }
                }
            }
        })
    }

    override fun loadMemberInfo() {
        if (!isViewAttached()) return
        view.showLoading(true)
        ApiManager.getInstance().getMemberInfo().enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) return
                view.showLoading(false)
                // Transport failures always show the generic string, never the throwable's
                // message, unlike loadMainInfo.
                val msg = Utils.getApp().getString(R.string.network_error)
                view.showToast(msg)
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) return
                view.showLoading(false)
                val responseBean = parseResponse(response)
                if (handleResponseCode(view.context, responseBean.code, response)) {
                    val bean = GsonUtils.fromJson(responseBean.data as String, MemberInfoBean::class.java)
                    view.showMemberInfo(bean)
                } else if (!StringUtils.isEmpty(responseBean.msg)) {
                    view.showToast(responseBean.msg!!)
                } else {
                    val msg = Utils.getApp().getString(R.string.network_error)
                    view.showToast(msg)
                }
            }
        })
    }
}
