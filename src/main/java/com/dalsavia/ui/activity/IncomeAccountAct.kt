/*
 * Shows a pull-to-refresh, paged list of income records with two slide-down filter lists whose
 * choices narrow the list. The presenter calls back through the IncomeTypeView methods to fill or
 * extend the adapter and to toggle loading, empty, error and content views. Filter options arrive
 * through setType and become radio rows in mTypeLayout or mOutLayout. Picking a row stores its key
 * in typeId or outId, closes the list and reloads. The slide animations share isAnimating with
 * selectTab so taps are ignored mid-slide. selectedTab records the tab that was last opened or
 * swapped in.
 */
package com.dalsavia.ui.activity

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RadioButton

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dalsavia.R
import com.dalsavia.base.BaseMvpActivity
import com.dalsavia.bean.IncomeBean
import com.dalsavia.bean.IncomeTypeBean

import kotlinx.android.synthetic.main.activity_income_account.*

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import unnamed.IncomePresenter
import unnamed.IncomeTypeView
import unnamed.getChildOrThrow

class IncomeAccountAct : BaseMvpActivity<IncomePresenter>(), IncomeTypeView, BaseQuickAdapter.RequestLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {

    private lateinit var mIncomeAdapter: IncomeAdapter
    /**
     * Key of the chosen type option, 0 until one is picked; sent with every refresh and load-more
     * request.
     */
    private var typeId = 0
    /**
     * Key of the chosen option in the second filter list, sent alongside typeId on every request.
     */
    private var outId = 0
    private var selectedTab = 0 // 0: type filter, 1: out filter
    /**
     * Set in onAnimationStart and cleared in onAnimationEnd; both selectTab and animateFilter
     * return early while it is true.
     */
    private var isAnimating = false

    override fun createPresenter(): IncomePresenter = IncomePresenter()

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, IncomeAccountAct::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_income_account)
        initToolbar(this)
        // initView must run before initListener, because initListener reads the lateinit
        // mIncomeAdapter, which only initView assigns.
        initView()
        initListener()
    }

    fun initListener() {
        mLLIncomeType.setOnClickListener { selectTab(0) }
        mLLIncomeOut.setOnClickListener { selectTab(1) }
        // The dimmed backdrop closes whichever list is open, judged by mTypeLayout's visibility
        // rather than selectedTab.
        mTransView.setOnClickListener {
            if (mTypeLayout.visibility == View.VISIBLE) {
                showFilter(0, false)
            } else {
                showFilter(1, false)
            }
        }
        mRefreshLayout.setOnRefreshListener(this)
        // Binds load-more to this RecyclerView, so onLoadMoreRequested fires when the user scrolls
        // near the end of the adapter's rows.
        mIncomeAdapter.setOnLoadMoreListener(this, mRecyclerView)
    }

    /**
     * Tapping the open tab closes it, tapping the other tab while open swaps lists, and tapping
     * while closed opens with animation. selectedTab is recorded only after the decision, because
     * the comparison needs the previous tab. Taps while a list is still sliding are dropped.
     */
    private fun selectTab(tab: Int) {
        if (isAnimating) return
        if (isFilterShowing()) {
            if (selectedTab == tab) {
                showFilter(tab, false)
            } else {
                setFilterState(tab)
            }
        } else {
            showFilter(tab, true)
        }
        selectedTab = tab
    }

    private fun isFilterShowing(): Boolean {
        return mFilterLayout.visibility == View.VISIBLE
    }

    /**
     * Swaps the visible list with no animation. It puts the chosen list's y back at 0 and turns
     * its arrow to 180, the open position, while the other arrow returns to 0.
     */
    private fun setFilterState(tab: Int) {
        when (tab) {
            0 -> {
                mTypeLayout.visibility = View.VISIBLE
                mOutLayout.visibility = View.GONE
                if (mTypeLayout.y.toInt() != 0) {
                    mTypeLayout.y = 0f
                }
                if (mIvType.rotation != 180f) {
                    mIvType.rotation = 180f
                }
                if (mIvOut.rotation != 0f) {
                    mIvOut.rotation = 0f
                }
            }
            1 -> {
                mTypeLayout.visibility = View.GONE
                mOutLayout.visibility = View.VISIBLE
                if (mOutLayout.y.toInt() != 0) {
                    mOutLayout.y = 0f
                }
                if (mIvType.rotation != 0f) {
                    mIvType.rotation = 0f
                }
                if (mIvOut.rotation != 180f) {
                    mIvOut.rotation = 180f
                }
            }
        }
    }

    private fun showFilter(tab: Int, isShow: Boolean) {
        when (tab) {
            0 -> {
                // Slide distance is one 44dp row per child, matching the row height set in
                // setType. For example, 5 options at density 3 give 5 × 132 = 660 px.
                val translateHeight = mTypeLayout.childCount * SizeUtils.dp2px(44f)
                animateFilter(isShow, mTypeLayout, mOutLayout, mIvType, translateHeight)
            }
            else -> {
                val translateHeight = mOutLayout.childCount * SizeUtils.dp2px(44f)
                animateFilter(isShow, mOutLayout, mTypeLayout, mIvOut, translateHeight)
            }
        }
    }

    private fun animateFilter(isShow: Boolean, currentLayout: View, hideLayout: View, ivTab: View, translateHeight: Int) {
        // This check repeats the one in selectTab because showFilter is also reached from the
        // backdrop and from option listeners.
        if (isAnimating) return
        currentLayout.clearAnimation()

        // Showing slides the list from its own height above into place; hiding reverses the path
        // so it leaves upward.
        val slideAnimator = if (isShow) {
            ObjectAnimator.ofFloat(currentLayout, "translationY", -translateHeight.toFloat(), 0f)
        } else {
            ObjectAnimator.ofFloat(currentLayout, "translationY", 0f, -translateHeight.toFloat())
        }

        val alphaAnimator = if (isShow) {
            ObjectAnimator.ofFloat(mTransView, "alpha", 0f, 1f)
        } else {
            ObjectAnimator.ofFloat(mTransView, "alpha", 1f, 0f)
        }

        val rotationAnimator = if (isShow) {
            ObjectAnimator.ofFloat(ivTab, View.ROTATION, 0f, 180f)
        } else {
            ObjectAnimator.ofFloat(ivTab, View.ROTATION, 180f, 0f)
        }

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(slideAnimator, alphaAnimator, rotationAnimator)
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.duration = 300
        // Views are made visible at the start of a show so the slide can be seen. The container is
        // hidden only at the end of a hide so the slide-out stays on screen. Hiding the other list
        // at show start keeps only one list visible.
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                isAnimating = true
                if (isShow) {
                    mFilterLayout.visibility = View.VISIBLE
                    currentLayout.visibility = View.VISIBLE
                    mTransView.visibility = View.VISIBLE
                    hideLayout.visibility = View.GONE
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                isAnimating = false
                if (!isShow) {
                    mFilterLayout.visibility = View.GONE
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animatorSet.start()
    }

    fun initView() {
        setTitleText("收益流水")
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mIncomeAdapter = IncomeAdapter(R.layout.item_income_account_list, arrayListOf())
        mRecyclerView.adapter = mIncomeAdapter

        // The spinner is turned on before the first request, and the filter options are requested
        // right after the list.
        showLoadingView(true)
        onRefresh()
        presenter.loadIncomeTypes()
    }

    override fun onRefresh() {
        // Refresh passes 0 and load-more passes 1 as the first argument, and both send the current
        // typeId and outId.
        presenter.loadIncomeList(0, typeId, outId)
    }

    override fun setNewData(mList: List<*>) {
        // The presenter's untyped list is cast to the adapter's element type and replaces all
        // rows.
        mIncomeAdapter.setNewData(mList as MutableList<IncomeBean.Data>)
    }

    override fun showLoadingView(isLoading: Boolean) {
        mRefreshLayout.isRefreshing = isLoading
    }

    override fun showEmptyView(isShow: Boolean) {
        mEmptyLayout.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun showErrorView(isShow: Boolean) {
        mErrorLayout.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun showContentView(isShow: Boolean) {
        mRecyclerView.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun addData(mList: List<*>) {
        // Unlike setNewData, this appends the page to the rows already shown.
        mIncomeAdapter.addData(mList as MutableList<IncomeBean.Data>)
    }

    override fun loadMoreFailed() {
        mIncomeAdapter.loadMoreFail()
    }

    override fun noMoreData() {
        mIncomeAdapter.loadMoreEnd()
    }

    override fun onLoadMoreComplete() {
        mIncomeAdapter.loadMoreComplete()
    }

    override fun onLoadMoreRequested() {
        presenter.loadIncomeList(1, typeId, outId)
    }

    /**
     * Each group with type 1 fills the first list, and a group of any other type fills the second
     * list. A group with no values leaves that list's existing rows in place. Clearing before
     * adding keeps repeated calls from stacking duplicate rows.
     */
    override fun setType(list: MutableList<IncomeTypeBean>) {
        for (typeBean in list) {
            if (typeBean.type == 1) {
                if (typeBean.value.isNotEmpty()) {
                    mTypeLayout.removeAllViews()
                    for (value in typeBean.value) {
                        val itemView = View.inflate(this, R.layout.item_income_type, null)
                        val radioButton = itemView.findViewById<RadioButton>(R.id.mRbType)
                        radioButton.text = value.title
                        // Row height of 44dp must stay in step with the per-row height used in
                        // showFilter, or the slide distance will not match the list.
                        mTypeLayout.addView(itemView, ScreenUtils.getScreenWidth(), SizeUtils.dp2px(44f))
                        // The row whose key is 0 starts checked. This happens before its listener
                        // is attached, so the initial check triggers no reload.
                        if (value.k.toInt() == 0) {
                            radioButton.isChecked = true
                        }

                        // Only a change to checked acts; unchecking a row reaches this listener
                        // with false and does nothing.
                        radioButton.setOnCheckedChangeListener { _, isChecked ->
                            if (isChecked) {
                                typeId = value.k.toInt()
                                mTvIncomeType.text = value.title
                                // Key 0 clears the tab's checked state and applies one arrow tint,
                                // and any other key checks the tab and applies the other tint.
                                if (typeId == 0) {
                                    mTvIncomeType.isChecked = false
                                    mIvType.setColorFilter(Color.parseColor("#999999"))
                                } else {
                                    mTvIncomeType.isChecked = true
                                    mIvType.setColorFilter(Color.parseColor("#FF5000"))
                                }
                                showFilter(0, false)
                                onRefresh()
                                // Makes the choice exclusive by unchecking every row whose text
                                // differs from the picked title. Rows that share that title stay
                                // checked.
                                for (i in 0 until mTypeLayout.childCount) {
                                    // The cast relies on each inflated row's root view being the
                                    // RadioButton itself.
                                    val child = mTypeLayout.getChildOrThrow(i) as RadioButton
                                    if (child.text.toString() == value.title) {
                                        continue
                                    }
                                    child.isChecked = false
                                }
                            }
                        }
                    }
                }
            } else {
                if (typeBean.value.isNotEmpty()) {
                    mOutLayout.removeAllViews()
                    for (value in typeBean.value) {
                        val itemView = View.inflate(this, R.layout.item_income_type, null)
                        val radioButton = itemView.findViewById<RadioButton>(R.id.mRbType)
                        radioButton.text = value.title
                        // In this branch the default check is set before addView. It is still
                        // before the listener, so no reload fires.
                        if (value.k.toInt() == 0) {
                            radioButton.isChecked = true
                        }
                        mOutLayout.addView(itemView, ScreenUtils.getScreenWidth(), SizeUtils.dp2px(44f))

                        radioButton.setOnCheckedChangeListener { _, isChecked ->
                            if (isChecked) {
                                outId = value.k.toInt()
                                mTvIncomeOut.text = value.title
                                if (outId == 0) {
                                    mTvIncomeOut.isChecked = false
                                    mIvOut.setColorFilter(Color.parseColor("#999999"))
                                } else {
                                    mTvIncomeOut.isChecked = true
                                    mIvOut.setColorFilter(Color.parseColor("#FF5000"))
                                }
                                // Closes the second list and reloads with the new outId, mirroring
                                // the type branch.
                                showFilter(1, false)
                                onRefresh()
                                for (i in 0 until mOutLayout.childCount) {
                                    val child = mOutLayout.getChildOrThrow(i) as RadioButton
                                    if (child.text.toString() == value.title) {
                                        continue
                                    }
                                    child.isChecked = false
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    inner class IncomeAdapter(layoutId: Int, list: List<IncomeBean.Data>) :
            BaseQuickAdapter<IncomeBean.Data, BaseViewHolder>(layoutId, list) {

        override fun convert(helper: BaseViewHolder?, item: IncomeBean.Data?) {
            helper!!.setText(R.id.mTvTitle, item!!.title)
            // create_time is multiplied by 1000 to turn seconds into the milliseconds TimeUtils
            // expects. For example, 1,700,000,000 becomes 1,700,000,000,000.
            helper.setText(R.id.mTvTime, TimeUtils.millis2String(item.create_time * 1000L, "yyyy-MM-dd HH:mm"))
            helper.setText(R.id.mTvMoney, appendUnit(item.num, item.type))
        }

        private fun appendUnit(num: String, type: String): String {
            // Only the type "credit2" gets the first suffix, and every other type, including an
            // empty one, gets the second.
            return if (type == "credit2") {
                "$num(余额)"
            } else {
                "$num(积分)"
            }
        }
    }
}
