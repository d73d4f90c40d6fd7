/*
 * Shows a paged list of tasks for either a keyword search or a titled category, with three
 * drop-down filters (time, level, reward) that narrow the list. The launching intent's type extra
 * picks which toolbar is shown, and its id extra goes with every load. onRefresh and
 * onLoadMoreRequested gather the keywords, the id and the filter fields and pass them to the
 * presenter, which answers through the EmptyBaseView callbacks that fill the adapter and switch
 * the loading, error, empty and content views. Filter tabs open one panel at a time inside
 * mFilterLayout: toggleFilter slides a panel in or out, updateFilterViews swaps panels without
 * animation, and isAnimating blocks a second slide while one runs. Picking an option stores its
 * value, relabels the tab, closes the panel and reloads through onRefresh.
 */
package com.dalsavia.ui.activity

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dalsavia.R
import com.dalsavia.base.BaseMvpActivity
import com.dalsavia.bean.MainInfoBean

import kotlinx.android.synthetic.main.activity_search_result.*

import com.blankj.utilcode.util.SizeUtils
import unnamed.EmptyBaseView
import unnamed.ShowListPresenter
import com.blankj.utilcode.util.StringUtils
import unnamed.TaskAdapter
import com.blankj.utilcode.util.ToastUtils
import unnamed.ViewUtils
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * The activity is its own presenter view, pull-to-refresh listener and load-more listener, so all
 * three paths call back into the methods below.
 */
class SearchResultAct : BaseMvpActivity<ShowListPresenter>(), EmptyBaseView, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * 时间筛选
     */
    private var mTimeFilter = 0

    /**
     * 等级筛选
     */
    private var mLevelFilter = 0

    /**
     * 赏金筛选
     */
    private var moneyFilter = ""

    /**
     * 当前列表的关键字
     */
    private var mKeywords = ""

    /**
     * 列表适配器
     */
    private lateinit var mTaskAdapter: TaskAdapter

    /**
     * 0 时间，1 等级，2 赏金
     */
    private var selectedFilter: Int = 0

    /**
     * 筛选动画是否正在执行
     */
    private var isAnimating: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_search_result)
        attachView(this)
        // initView must run before initListener: it creates the lateinit mTaskAdapter, which
        // initListener registers listeners on, so swapping the two calls would throw on the
        // uninitialised property.
        initView()
        initListener()
    }

    fun initView() {
        // Type 0, set by startByKeywords, shows the editable search bar; type 1, set by
        // startByTitle, shows a plain titled toolbar. Any other value takes neither branch and
        // leaves both bars as the layout defines them.
        when (intent.getIntExtra("type", 0)) {

            0 -> {
                applyToolbarOffset(mSearchToolBar)
                mSearchToolBar.visibility = View.VISIBLE
                mToolBar.visibility = View.GONE
                // A null or empty keywords extra leaves the box blank, because StringUtils.isEmpty
                // treats both as empty.
                intent.getStringExtra("keywords").let {
                    if (!StringUtils.isEmpty(it)) mEdtSearch.setText(it)
                }

                // Puts the cursor after the last character, e.g. at 4 for a four-letter prefilled
                // keyword, so typing continues the text.
                mEdtSearch.setSelection(mEdtSearch.text.toString().length)
            }

            1 -> {
                applyToolbarOffset(mToolBar)
                initToolbar(this)
                mToolBar.visibility = View.VISIBLE
                mSearchToolBar.visibility = View.GONE
                // The title extra is required here: the non-null assertion throws if the intent
                // lacks it.
                setTitleText(intent.getStringExtra("title")!!)
            }
        }


        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mTaskAdapter = TaskAdapter(R.layout.item_show_task, mutableListOf<MainInfoBean.Task>())
        mRecyclerView.adapter = mTaskAdapter
        // The first load starts here, before initListener runs. In title mode the hidden edit box
        // is never filled, so the keywords sent are blank.
        onRefresh()
    }

    fun initListener() {
        // Both back views close the screen the same way.
        mIvBack.setOnClickListener {
            finish()
        }

        iv_back.setOnClickListener {
            finish()
        }

        mTvToSearch.setOnClickListener {

            // Whitespace-only input counts as empty because it is trimmed before the check, so the
            // keyboard reopens with a centred prompt instead of starting a search.
            val keywords = mEdtSearch.text.toString().trim()
            if (StringUtils.isEmpty(keywords)) {
                ViewUtils.showSoftInput(mEdtSearch)
                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
                ToastUtils.showShort("请输入搜索内容")
            } else {
                onRefresh()
            }
        }

        mEdtSearch.addTextChangedListener(SearchTextWatcher())

        mLLTimeType.setOnClickListener {
            onFilterTabSelected(0)
        }

        mLLLevelType.setOnClickListener {
            onFilterTabSelected(1)
        }

        mLLMoneyType.setOnClickListener {
            onFilterTabSelected(2)
        }

        // Tapping the backdrop closes whichever panel is open, checking time, then level, and
        // treating anything else as the reward panel.
        mTransView.setOnClickListener {
            when {
                mTimeLayout.getVisibility() == View.VISIBLE -> {
                    toggleFilter(0, false)
                }

                mLevelLayout.getVisibility() == View.VISIBLE -> toggleFilter(1, false)

                else -> toggleFilter(2, false)
            }
        }

        // Each time option sets mTimeFilter to a value from 0 to 3. The first option clears the
        // tab's checked state and greys its arrow with #999999; the others mark the tab checked
        // and tint the arrow #FF5000. In every case the panel then closes and the list reloads
        // with the new value.
        mTimeLayout.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.mRbTimeOne -> {
                    mTimeFilter = 0
                    mTvTimeType.isChecked = false
                    mTvTimeType.text = "全部时间"
                    mIvTime.setColorFilter(Color.parseColor("#999999"))
                }
                R.id.mRbTimeTwo -> {
                    mTimeFilter = 1
                    mTvTimeType.isChecked = true
                    mTvTimeType.text = "最近时间"
                    mIvTime.setColorFilter(Color.parseColor("#FF5000"))
                }
                R.id.mRbTimeThree -> {
                    mTimeFilter = 2
                    mTvTimeType.isChecked = true
                    mTvTimeType.text = "一周之内"
                    mIvTime.setColorFilter(Color.parseColor("#FF5000"))
                }
                R.id.mRbTypeFour -> {
                    mTimeFilter = 3
                    mTvTimeType.isChecked = true
                    mTvTimeType.text = "一月之内"
                    mIvTime.setColorFilter(Color.parseColor("#FF5000"))
                }
            }
            toggleFilter(0, false)
            onRefresh()
        }
        // Same pattern for levels 0 to 6: 0 unchecks the tab and greys the arrow, while 1 to 6
        // check the tab, tint the arrow and put the level name on it.
        mLevelLayout.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.mRbLevelZero -> {
                    mLevelFilter = 0
                    mTvLevelType.text = "不限等级"
                    mTvLevelType.isChecked = false
                    mIvLevel.setColorFilter(Color.parseColor("#999999"))
                }
                R.id.mRbLevelOne -> {
                    mLevelFilter = 1
                    mTvLevelType.text = "青铜"
                    mTvLevelType.isChecked = true
                    mIvLevel.setColorFilter(Color.parseColor("#FF5000"))
                }
                R.id.mRbLevelTwo -> {
                    mLevelFilter = 2
                    mTvLevelType.text = "白银"
                    mTvLevelType.isChecked = true
                    mIvLevel.setColorFilter(Color.parseColor("#FF5000"))
                }
                R.id.mRbLevelThree -> {
                    mLevelFilter = 3
                    mTvLevelType.text = "黄金"
                    mTvLevelType.isChecked = true
                    mIvLevel.setColorFilter(Color.parseColor("#FF5000"))
                }
                R.id.mRbLevelFour -> {
                    mLevelFilter = 4
                    mTvLevelType.text = "铂金"
                    mTvLevelType.isChecked = true
                    mIvLevel.setColorFilter(Color.parseColor("#FF5000"))
                }
                R.id.mRbLevelFive -> {
                    mLevelFilter = 5
                    mTvLevelType.text = "钻石"
                    mTvLevelType.isChecked = true
                    mIvLevel.setColorFilter(Color.parseColor("#FF5000"))
                }
                R.id.mRbLevelSix -> {
                    mLevelFilter = 6
                    mTvLevelType.text = "王者"
                    mTvLevelType.isChecked = true
                    mIvLevel.setColorFilter(Color.parseColor("#FF5000"))
                }
            }
            toggleFilter(1, false)
            onRefresh()
        }
        // The reward filter is a range string sent to the presenter as is. For example,
        // mRbMoneyTwo stores 20-50 and the tab then reads 20-50, while mRbMoneyZero stores an
        // empty string, which the label line below turns back into the no-limit text.
        mMoneyLayout.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.mRbMoneyZero -> {
                    moneyFilter = ""
                    mTvMoneyType.isChecked = false
                    mIvMoney.setColorFilter(Color.parseColor("#999999"))
                }
                R.id.mRbMoneyOne -> {
                    moneyFilter = "10-20"
                    mTvMoneyType.isChecked = true
                    mIvMoney.setColorFilter(Color.parseColor("#FF5000"))
                }
                R.id.mRbMoneyTwo -> {
                    moneyFilter = "20-50"
                    mTvMoneyType.isChecked = true
                    mIvMoney.setColorFilter(Color.parseColor("#FF5000"))
                }
                R.id.mRbMoneyThree -> {
                    moneyFilter = "50-100"
                    mTvMoneyType.isChecked = true
                    mIvMoney.setColorFilter(Color.parseColor("#FF5000"))
                }
            }
            mTvMoneyType.text = if (StringUtils.isEmpty(moneyFilter)) "不限赏金" else moneyFilter
            toggleFilter(2, false)
            onRefresh()
        }

        // Pull-to-refresh calls onRefresh, and reaching the end of the list calls
        // onLoadMoreRequested on this activity.
        mRefreshLayout.setOnRefreshListener(this)
        mTaskAdapter.setOnLoadMoreListener(this, mRecyclerView)

        // Looks up the task by position in the adapter's current data, so the id matches the row
        // as displayed after any refresh or appended page.
        mTaskAdapter.setOnItemClickListener { quickAdapter, view, position ->
            TaskDetailAct.start(this@SearchResultAct, mTaskAdapter.data[position].id)
        }
    }

    /**
     * 选中筛选菜单
     */
    fun onFilterTabSelected(index: Int) {
        // When the menu is closed, the chosen panel slides in. When it is open, the same tab
        // closes it and a different tab swaps panels without animation. selectedFilter is set
        // afterwards on every path, so it names the last tab tapped.
        if (!isFilterVisible()) {
            toggleFilter(index, true)
        } else {
            if (selectedFilter == index) {
                toggleFilter(index, false)
            } else {
                updateFilterViews(index)
            }
        }
        selectedFilter = index
    }

    /**
     * 筛选菜单是否显示
     */
    fun isFilterVisible(): Boolean = mFilterLayout.visibility == View.VISIBLE

    /**
     * 初始化筛选菜单的样式
     */
    fun updateFilterViews(index: Int) {
        // Used when switching panels while the menu is open. It shows only the chosen panel and
        // snaps that panel's y to 0. It turns only that panel's arrow to 180 degrees and resets
        // the other two arrows to 0, all without animation.
        when (index) {
            0 -> {
                mTimeLayout.visibility = View.VISIBLE
                mLevelLayout.visibility = View.GONE
                mMoneyLayout.visibility = View.GONE
                if (mTimeLayout.y.toInt() != 0) mTimeLayout.y = 0f
                if (mIvTime.rotation != 180f) mIvTime.rotation = 180f
                if (mIvLevel.rotation != 0f) mIvLevel.rotation = 0f
                if (mIvMoney.rotation != 0f) mIvMoney.rotation = 0f
            }
            1 -> {
                mTimeLayout.visibility = View.GONE
                mLevelLayout.visibility = View.VISIBLE
                mMoneyLayout.visibility = View.GONE

                if (mLevelLayout.y.toInt() != 0) mLevelLayout.y = 0f
                if (mIvTime.rotation != 0f) mIvTime.rotation = 0f
                if (mIvLevel.rotation != 180f) mIvLevel.rotation = 180f
                if (mIvMoney.rotation != 0f) mIvMoney.rotation = 0f
            }
            2 -> {
                mTimeLayout.visibility = View.GONE
                mLevelLayout.visibility = View.GONE
                mMoneyLayout.visibility = View.VISIBLE

                if (mMoneyLayout.y.toInt() != 0) mMoneyLayout.y = 0f
                if (mIvTime.rotation != 0f) mIvTime.rotation = 0f
                if (mIvLevel.rotation != 0f) mIvLevel.rotation = 0f
                if (mIvMoney.rotation != 180f) mIvMoney.rotation = 180f
            }
        }
    }

    /**
     * 切换筛选菜单的显示
     */
    fun toggleFilter(index: Int, show: Boolean) {
        // Each tab slides by its own distance in pixels: the level panel uses 308 dp and the other
        // two use 176 dp. For example, at a density of 2, dp2px(176f) gives 352, so the time panel
        // moves between translationY -352 and 0.
        when (index) {
            0 -> animateFilterPanel(show, mTimeLayout, mLevelLayout, mMoneyLayout, mIvTime, SizeUtils.dp2px(176f))
            1 -> animateFilterPanel(show, mLevelLayout, mTimeLayout, mMoneyLayout, mIvLevel, SizeUtils.dp2px(308f))
            2 -> animateFilterPanel(show, mMoneyLayout, mTimeLayout, mLevelLayout, mIvMoney, SizeUtils.dp2px(176f))
        }
    }

    fun animateFilterPanel(show: Boolean, panel: View, other1: View, other2: View, arrow: View, offset: Int) {
        // While one slide runs, further calls are dropped rather than queued, so a tap during the
        // 300 ms animation does nothing.
        if (isAnimating) {
            return
        }

        panel.clearAnimation()
        // Showing slides the panel down from offset pixels above into place, and hiding reverses
        // it. The backdrop fades along with it, and the arrow turns between 0 and 180 degrees.
        val translation = if (show) {
            ObjectAnimator.ofFloat(panel, "translationY", -offset.toFloat(), 0f)
        } else {
            ObjectAnimator.ofFloat(panel, "translationY", 0f, -offset.toFloat())
        }
        val alpha = if (show) {
            ObjectAnimator.ofFloat(mTransView, "alpha", 0f, 1f)
        } else {
            ObjectAnimator.ofFloat(mTransView, "alpha", 1f, 0f)
        }
        val rotation = if (show) {
            ObjectAnimator.ofFloat(arrow, View.ROTATION, 0f, 180f)
        } else {
            ObjectAnimator.ofFloat(arrow, View.ROTATION, 180f, 0f)
        }
        AnimatorSet().apply {
            playTogether(translation, alpha, rotation)
            interpolator = AccelerateDecelerateInterpolator()
            duration = 300
            // Visibility changes happen in the listener. On show, the container, panel and
            // backdrop become visible at start and the other two panels are hidden. On hide, the
            // whole container goes away only at the end, so the slide-out stays visible while it
            // plays.
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    isAnimating = true
                    if (show) {
                        mFilterLayout.visibility = View.VISIBLE
                        panel.visibility = View.VISIBLE
                        mTransView.visibility = View.VISIBLE
                        other1.visibility = View.GONE
                        other2.visibility = View.GONE
                    }
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Clearing the flag here lets the next call to animateFilterPanel run.
                    isAnimating = false
                    if (!show) {
                        mFilterLayout.visibility = View.GONE
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }
            })
            start()
        }
    }

    override fun createPresenter(): ShowListPresenter = ShowListPresenter()

    /**
     * The first argument picks the page mode: 0 replaces the list, 1 appends. A refresh reads the
     * keywords from the edit box, trimmed, and the next pages keep them; the id comes from the
     * launching intent, defaulting to 0.
     */
    override fun onRefresh() {
        // The trimmed text is saved in mKeywords so that later pages reuse this search even if the
        // box is edited meanwhile.
        val keywords = mEdtSearch.text.toString().trim()
        mKeywords = keywords
        val id = intent.getIntExtra("id", 0)
        presenter.loadList(0, keywords, id, mTimeFilter, mLevelFilter, moneyFilter)
    }

    override fun onLoadMoreRequested() {
        // The next page belongs to the search shown, not to text typed since.
        val keywords = mKeywords.trim()
        // The id is read from the intent each time, defaulting to 0 as in onRefresh, so every page
        // of one screen uses the same id.
        val id = intent.getIntExtra("id", 0)
        presenter.loadList(1, keywords, id, mTimeFilter, mLevelFilter, moneyFilter)
    }

    override fun addData(mList: List<*>) {
        // The cast is unchecked, so the presenter must pass task lists here and to setNewData. An
        // element of another type fails only later, when the adapter reads it as a task.
        mTaskAdapter.addData(mList as MutableList<MainInfoBean.Task>)
    }

    override fun setNewData(mList: List<*>) {
        mTaskAdapter.setNewData(mList as MutableList<MainInfoBean.Task>)
    }

    override fun loadMoreFailed() {
        // This and the next two methods map the presenter's paging results onto the adapter's
        // load-more state: a failed page, a finished page, and the last page with nothing more to
        // load.
        mTaskAdapter.loadMoreFail()
    }

    override fun onLoadMoreComplete() {
        mTaskAdapter.loadMoreComplete()
    }

    override fun noMoreData() {
        mTaskAdapter.loadMoreEnd()
    }

    override fun showLoadingView(show: Boolean) {
        // The presenter's loading state drives the pull-to-refresh spinner, so a load started by a
        // filter or by the search button also shows it.
        mRefreshLayout.isRefreshing = show
    }

    override fun showErrorView(show: Boolean) {
        mErrorLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showEmptyView(show: Boolean) {
        mEmptyLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showContentView(show: Boolean) {
        mRecyclerView.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * A nested, not inner, class, so it holds no reference to the activity.
     */
    class SearchTextWatcher : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // It only warns. Once the trimmed text is 20 or more characters, every further change,
            // such as typing a 21st character, shows the toast again, and nothing shortens the
            // text.
            val content = s!!.toString().trim()
            if (content.length >= 20) {
                ToastUtils.showShort("搜索内容限制20个字")
            }
        }
    }


    companion object {

        /**
         * Opens the keyword search mode; the keywords prefill the edit box, and the first load
         * sends them.
         */
        fun startByKeywords(context: Context, keywords: String, id: Int) {
            Intent(context, SearchResultAct::class.java).let {
                it.putExtra("id", id)
                it.putExtra("type", 0)
                it.putExtra("keywords", keywords)
                context.startActivity(it)
            }
        }

        /**
         * Opens the titled mode; the title extra must be present because initView asserts it
         * non-null.
         */
        fun startByTitle(context: Context, id: Int, title: String) {
            val intent = Intent(context, SearchResultAct::class.java)
            intent.putExtra("id", id)
            intent.putExtra("type", 1)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }
}
