/*
 * Shows the home task tab: a banner carousel, a flipping notice list, a five-column category grid
 * and a task list, each filled by MainPresenter through the MainView callbacks. initialize builds
 * the views and then bindListeners wires clicks and an RxBus subscription; lazyLoad starts the
 * first load the same way a swipe refresh does. Login state comes from the is_login flag in
 * SpUtils at setup and from login events afterwards, and buttons that need an account go through
 * checkLogin. The RxBus subscription lives from bindListeners until onDestroyView disposes it.
 */
package unnamed

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.banner.Transformer
import com.ms.banner.listener.OnBannerClickListener
import com.dalsavia.R
import com.dalsavia.bean.MainInfoBean
import com.dalsavia.bean.MemberInfoBean
import com.dalsavia.common.CommonWebActivity
import com.dalsavia.ui.activity.AnnounceDetailAct
import com.dalsavia.ui.activity.BrokerAct
import com.dalsavia.ui.activity.LoginAct
import com.dalsavia.ui.activity.SearchPreAct
import com.dalsavia.ui.activity.SearchResultAct
import com.dalsavia.ui.activity.TaskDetailAct
import com.dalsavia.ui.activity.VipLevelAct
import com.dalsavia.view.NoticeView
import kotlinx.android.synthetic.main.fragment_main_task.*
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class MainTaskFragment : BaseMvpFragment<MainPresenter>(), MainView,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created on the first showTasks call and reused; later calls only swap its data.
     */
    private var taskAdapter: TaskAdapter? = null

    /**
     * Created from the first category list; later lists replace its data.
     */
    private var categoryAdapter: CategoryAdapter? = null

    /**
     * Assigned in bindListeners; onDestroyView reads it, so bindListeners must have run by then.
     */
    private lateinit var mDisposable: Disposable

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_task
    }

    /**
     * Disposing here stops RxBus events from reaching this fragment's views after they are torn
     * down; the check skips a second dispose.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (!mDisposable.isDisposed()) {
            mDisposable.dispose()
        }
    }

    override fun initialize() {
        initViews()
        bindListeners()
    }

    /**
     * Turns the spinner on by hand because onRefresh, unlike a swipe, does not show it.
     */
    override fun lazyLoad() {
        showRefreshing(true)
        onRefresh()
    }

    override fun onRefresh() {
        presenter.loadMainInfo()
    }

    fun bindListeners() {
        // LoginEvent hides the login prompt and reloads, LogoutEvent only reloads, LoginStateEvent
        // only shows the prompt; any other event is ignored.
        mDisposable = RxBus.getDefault().toObservable().subscribe(Consumer<Any> { event ->
            when (event) {
                is LoginEvent -> {
                    mLoginLayout.visibility = View.GONE
                    presenter.loadMainInfo()
                }
                is LogoutEvent -> {
                    presenter.loadMainInfo()
                }
                is LoginStateEvent -> {
                    mLoginLayout.visibility = View.VISIBLE
                }
                else -> {}
            }
        })
        mSwipeRefreshLayout.setOnRefreshListener(this)
        mTvSearchView.setOnClickListener {
            SearchPreAct.start(context)
        }
        mTvInviteView.setOnClickListener {
            // checkLogin opens the login screen when logged out, and the click stops there.
            if (!checkLogin()) {
                return@setOnClickListener
            }
            // Posts TabSwitchEvent(1) on RxBus instead of changing anything in this fragment.
            RxBus.getDefault().post(TabSwitchEvent(1))
        }
        mTvBrokerArea.setOnClickListener {
            BrokerAct.start(context)
        }
        mTvGuide.setOnClickListener(OpenGuideClickListener)
        mTvUpdate.setOnClickListener {
            if (!checkLogin()) {
                return@setOnClickListener
            }
            // Gated by checkLogin like the invite button; requests member info from the presenter.
            presenter.loadMemberInfo()
        }
        mTvCommunity.setOnClickListener(OpenCommunityClickListener)
        mTvLoginNow.setOnClickListener(OpenLoginClickListener)
    }

    fun initViews() {
        initTitleBar(mTitleLayout)
        // Initial prompt visibility comes from the stored flag; the RxBus handlers change it
        // later.
        mLoginLayout.visibility =
            if (SpUtils.getBoolean("is_login", false)) View.GONE else View.VISIBLE
        // Nested scrolling is off so the grid does not scroll by itself inside the page.
        mCategoryRecyclerView.isNestedScrollingEnabled = false
        mCategoryRecyclerView.layoutManager = GridLayoutManager(context, 5)
        // The span count 5 given to GridSpaceDecoration matches the layout manager's 5 columns,
        // with a 10dp gap converted to pixels.
        mCategoryRecyclerView.addItemDecoration(
            GridSpaceDecoration(
                SizeUtils.dp2px(10f), 5, true
            )
        )
    }

    /**
     * Reads is_login, which is false when unset, and opens LoginAct when it is false; callers
     * abort on false.
     */
    private fun checkLogin(): Boolean {
        val isLogin = SpUtils.getBoolean("is_login", false)
        if (!isLogin) {
            ActivityRouter.start(LoginAct::class.java)
        }
        return isLogin
    }

    override fun showLoading(show: Boolean) {
        if (show) {
            LoadingManager.getInstance().show(childFragmentManager, "")
        } else {
            LoadingManager.getInstance().dismiss()
        }
    }

    override fun showRefreshing(refreshing: Boolean) {
        mSwipeRefreshLayout.isRefreshing = refreshing
    }

    override fun showToast(msg: String) {
        // Centers the toast on every call before showing it.
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, 0, 0)
        ToastUtils.showShort(msg)
    }

    /**
     * Configures the carousel and then starts it; each call sets the pages again from list.
     */
    override fun showBanners(list: List<MainInfoBean.Banner>) {
        mBanner.apply {
            setBannerStyle(6)
            setPages(list, BannerImageHolder())
            setBannerAnimation(Transformer.Default)
            setAutoPlay(true)
            setDelayTime(3000)
            setIndicatorGravity(6)
            setOnBannerClickListener(object : OnBannerClickListener {
                override fun onBannerClick(list: List<*>, i: Int) {
                    val banner = list[i] as MainInfoBean.Banner
                    // A banner with an empty redirect_target does nothing when clicked.
                    if (StringUtils.isEmpty(banner.redirect_target)) {
                        return
                    }
                    // redirect_way 1 opens redirect_target as a web page titled with banner.title;
                    // 3 treats it as a task id, so it must parse as an integer.
                    when (banner.redirect_way) {
                        1 -> {
                            CommonWebActivity.start(
                                this@MainTaskFragment.context,
                                banner.redirect_target,
                                banner.title
                            )
                        }
                        2 -> {
                        }
                        3 -> {
                            TaskDetailAct.start(
                                this@MainTaskFragment.context,
                                banner.redirect_target.toInt()
                            )
                        }
                    }
                }
            })
        }
        mBanner.start()
    }

    /**
     * The first call sets up the divider, layout manager and an adapter over an empty list; every
     * call then sets the new list and binds the click handler.
     */
    override fun showTasks(list: List<MainInfoBean.Task>) {
        if (taskAdapter == null) {
            mNewRecyclerView.isNestedScrollingEnabled = false
            mNewRecyclerView.addItemDecoration(
                DividerDecoration(
                    context,
                    DividerItemDecoration.VERTICAL,
                    R.drawable.custom_divider,
                    0
                )
            )
            mNewRecyclerView.layoutManager = LinearLayoutManager(context)
            val taskList = ArrayList<MainInfoBean.Task>()
            taskAdapter = TaskAdapter(R.layout.item_main_task, taskList)
            mNewRecyclerView.adapter = taskAdapter
        }
        taskAdapter!!.setNewData(list)
        taskAdapter!!.setOnItemClickListener { _, _, position ->
            val task = taskAdapter!!.getData()[position]
            TaskDetailAct.start(context, task.id)
        }
    }

    /**
     * The first list is handed to the adapter's constructor; later ones go through setNewData.
     */
    override fun showCategories(list: List<MainInfoBean.Category>) {
        if (categoryAdapter == null) {
            categoryAdapter = CategoryAdapter(R.layout.item_main_category, list)
            mCategoryRecyclerView.adapter = categoryAdapter
            categoryAdapter!!.setOnItemClickListener { _, _, position ->
                val category = categoryAdapter!!.getData()[position]
                SearchResultAct.startByTitle(context, category.id, category.title)
            }
        } else {
            categoryAdapter!!.setNewData(list)
        }
    }

    override fun createPresenter(): MainPresenter {
        return MainPresenter()
    }

    /**
     * list holds the texts shown and originList the notices they came from; a click at position
     * reads originList[position].id, so both lists must share order and length.
     */
    override fun showBannersAndNotices(list: List<String>, originList: List<MainInfoBean.Notice>) {
        mNoticeView.apply {
            setNoticeList(list)
            startFlipping()
            setOnNoticeClickListener(object : NoticeView.OnNoticeClickListener {
                override fun onNoticeClick(position: Int, text: String) {
                    AnnounceDetailAct.start(this@MainTaskFragment.context, originList[position].id)
                }
            })
        }
    }

    override fun showContent(show: Boolean) {
        mBestShowLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showMemberInfo(bean: MemberInfoBean) {
        // A null or empty avatar becomes an empty string before VipLevelAct.start.
        val avatar = if (StringUtils.isEmpty(bean.avatar)) "" else bean.avatar!!
        VipLevelAct.start(context, avatar, bean.mobile, bean.level)
    }

    inner class CategoryAdapter(
        layoutResId: Int,
        list: List<MainInfoBean.Category>
    ) :
        BaseQuickAdapter<MainInfoBean.Category, BaseViewHolder>(layoutResId, list) {

        override fun convert(helper: BaseViewHolder?, category: MainInfoBean.Category?) {
            // Without a thumb, the cell shows the local icon_all_show image; otherwise ImageLoader
            // fetches thumb into mIvTop. The title always goes to mTvShow.
            if (StringUtils.isEmpty(category!!.thumb)) {
                helper!!.convertView.findViewById<AppCompatImageView>(R.id.mIvTop)
                    .setImageResource(R.mipmap.icon_all_show)
            } else {
                ImageLoader.load(
                    context,
                    category.thumb,
                    helper!!.getView<ImageView>(R.id.mIvTop)
                )
            }
            helper.setText(R.id.mTvShow, category.title)
        }
    }
}
