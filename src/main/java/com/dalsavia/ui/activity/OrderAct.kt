/*
 * Shows orders as tabs, one per entry in statuses, with an OrderListFragment per tab in a
 * ViewPager and a MagicIndicator title strip bound to it. onCreate runs initView, which first
 * calls initNavigator, and initNavigator in turn calls initPager. As a result, commonNavigator and
 * pagerAdapter are both assigned before initView fills titles and fragments. The navigator adapter
 * reads titles and the pager adapter was given fragments. Both are notified once the lists are
 * filled. The tab that opens first comes from the "position" extra.
 */
package com.dalsavia.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.dalsavia.R
import com.dalsavia.base.BaseActivity

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

import com.blankj.utilcode.util.SizeUtils
import unnamed.FragmentListAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import unnamed.OrderListFragment
import unnamed.PagedListView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import unnamed.ViewIds
import net.lucode.hackware.magicindicator.ViewPagerHelper

class OrderAct : BaseActivity(), PagedListView {

    companion object {
        /**
         * position is a tab index, not a status, so start(context, 2) opens the tab for
         * statuses[2], which is status 4.
         */
        fun start(context: Context, position: Int) {
            val intent = Intent(context, OrderAct::class.java)
            intent.putExtra("position", position)
            context.startActivity(intent)
        }
    }

    lateinit var commonNavigator: CommonNavigator
    lateinit var pagerAdapter: FragmentListAdapter
    var fragments: ArrayList<Fragment> = ArrayList()
    var titles: ArrayList<String> = ArrayList()
    /**
     * Tab order follows this array, and titles and fragments are filled in the same order, so
     * index i in either list belongs to statuses[i].
     */
    private val statuses = arrayOf(0, 3, 4, 5, 6)


    fun initView() {
        setTitleText("任务接单")
        initNavigator()

        // initNavigator has already run at this point, so the lateinit commonNavigator and
        // pagerAdapter used just below are assigned.
        for (status in statuses) {
            titles.add(getStatusText(status))
            fragments.add(OrderListFragment.newInstance(status))
        }
        // Both adapters were set up while the lists were empty, so they must be told about the
        // five new entries.
        commonNavigator.notifyDataSetChanged()
        pagerAdapter.notifyDataSetChanged()
        // 设置请求的position
        val mViewPager = findViewById<ViewPager>(ViewIds.mViewPager)
        // With no extra given, the first tab, status 0, is shown; a value of 1 opens status 3.
        mViewPager.currentItem = intent.getIntExtra("position", 0)
    }

    fun initNavigator() {
        commonNavigator = CommonNavigator(this)
        // Adjust mode is switched on so the few titles are laid out to fit the strip.
        commonNavigator.setAdjustMode(true)
        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView: ColorTransitionPagerTitleView =
                    ColorTransitionPagerTitleView(context)
                simplePagerTitleView.setNormalColor(Color.parseColor("#333333"))
                simplePagerTitleView.setSelectedColor(Color.parseColor("#FF5000"))
                // index is the tab position and reads titles in statuses order.
                simplePagerTitleView.text = titles.get(index)
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                simplePagerTitleView.setPadding(
                    SizeUtils.dp2px(13f),
                    0,
                    SizeUtils.dp2px(13f),
                    0
                )
                // Each title selects its own page; the pager is looked up by id on every click.
                simplePagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val mViewPager = findViewById<ViewPager>(ViewIds.mViewPager)
                        mViewPager.setCurrentItem(index)
                    }
                })
                return simplePagerTitleView
            }

            override fun getCount(): Int {
                // This stays 0 until initView fills titles, which is why the navigator is notified
                // there.
                return titles.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val mLinePagerIndicator = LinePagerIndicator(context)
                mLinePagerIndicator.lineWidth = SizeUtils.dp2px(14f).toFloat()
                mLinePagerIndicator.lineHeight = SizeUtils.dp2px(6f).toFloat()
                // MODE_EXACTLY keeps the underline at the fixed 14dp lineWidth rather than the
                // title's width.
                mLinePagerIndicator.mode = LinePagerIndicator.MODE_EXACTLY
                mLinePagerIndicator.setColors(Color.parseColor("#FF5000"))
                return mLinePagerIndicator
            }

        })

        val mMagicIndicator = findViewById<MagicIndicator>(ViewIds.mMagicIndicator)
        mMagicIndicator.setNavigator(commonNavigator)
        // The binding makes the indicator follow the pager's scrolling and page changes.
        ViewPagerHelper.bind(
            findViewById<MagicIndicator>(ViewIds.mMagicIndicator),
            findViewById<ViewPager>(ViewIds.mViewPager)
        )
        // Called here so pagerAdapter exists before initView's loop and notifyDataSetChanged use
        // it.
        initPager()
    }


    fun initPager() {
        pagerAdapter = FragmentListAdapter(supportFragmentManager, fragments)
        val mViewPager = findViewById<ViewPager>(ViewIds.mViewPager)
        mViewPager.adapter = pagerAdapter
        // A limit of 5 is at least the four other pages, so once created, every status fragment
        // stays attached while switching tabs.
        mViewPager.offscreenPageLimit = 5
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)
        initToolbar(this)
        initView()
        initListener()
    }

    /**
     * Any status not listed falls back to the same label as status 0.
     */
    fun getStatusText(status: Int): String {
        return when (status) {
            0 -> "全部"
            3 -> "待交付"
            4 -> "待审核"
            5 -> "已通过"
            6 -> "已拒绝"
            else -> "全部"
        }
    }

    fun initListener() {

    }
}
