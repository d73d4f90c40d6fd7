/*
 * Shows two tabbed pages, a total-income page and a broker list, in a ViewPager linked to a
 * MagicIndicator tab strip. initView builds the navigator, which in turn creates the pager adapter
 * over the shared fragments list. Only after that does initView fill the list and notify both.
 * This order matters because mPagerAdapter is lateinit and is first assigned inside initNavigator,
 * which runs through initViewPager. Titles and pages pair by index, so indicatorList and fragments
 * must stay the same length and order.
 */
package com.dalsavia.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import androidx.fragment.app.Fragment
import com.dalsavia.R
import com.dalsavia.base.BaseActivity
import kotlinx.android.synthetic.main.activity_sample_back.*
import com.blankj.utilcode.util.SizeUtils
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import unnamed.BrokerListFragment
import unnamed.FragmentListAdapter
import unnamed.PagedListView
import unnamed.TotalMoneyFragment

class BrokerAct : BaseActivity(), PagedListView {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sample_back)
        initToolbar(this)
        initView()
        initListener()
    }

    /**
     * The pager adapter is created from this list before initView adds the two pages, which is why
     * the notify calls follow the additions.
     */
    internal var fragments: ArrayList<Fragment> = ArrayList()
    /**
     * Tab titles, where index i labels page i of fragments.
     */
    private var indicatorList = arrayOf("累计收入", "邀请朋友")

    internal lateinit var mCommonNavigator: CommonNavigator
    internal lateinit var mPagerAdapter: FragmentListAdapter

    fun initListener() {

    }

    fun initView() {
        setTitleText("经纪人区")
        initNavigator()

        fragments.add(TotalMoneyFragment())
        fragments.add(BrokerListFragment())
        // Both are notified: the navigator rebuilds its title views from getCount, and the adapter
        // refreshes its pages.
        mCommonNavigator.notifyDataSetChanged()
        mPagerAdapter.notifyDataSetChanged()
    }

    fun initNavigator() {
        mCommonNavigator = CommonNavigator(this)
        // Adjust mode spreads the titles evenly across the strip's width instead of letting the
        // strip scroll.
        mCommonNavigator.setAdjustMode(true)
        mCommonNavigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return indicatorList.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val mColorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
                mColorTransitionPagerTitleView.setNormalColor(Color.parseColor("#333333"))
                mColorTransitionPagerTitleView.setSelectedColor(Color.parseColor("#FF5000"))
                mColorTransitionPagerTitleView.text = indicatorList[index]
                mColorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                mColorTransitionPagerTitleView.setPadding(0, SizeUtils.dp2px(13f), 0, SizeUtils.dp2px(6f))
                // Tapping a title moves the pager to the same index. The bound indicator then
                // follows the page change.
                mColorTransitionPagerTitleView.setOnClickListener {
                    mViewPager.currentItem = index
                }
                return mColorTransitionPagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator? {
                val mIndicator = LinePagerIndicator(context)
                mIndicator.lineWidth = SizeUtils.dp2px(14f).toFloat()
                mIndicator.lineHeight = SizeUtils.dp2px(6f).toFloat()
                // MODE_EXACTLY draws the line at the fixed 14dp lineWidth instead of stretching it
                // to the title width.
                mIndicator.mode = LinePagerIndicator.MODE_EXACTLY
                mIndicator.setColors(Color.parseColor("#FF5000"))
                return mIndicator
            }
        })

        mMagicIndicator.navigator = mCommonNavigator
        // Forwards the pager's scroll and selection events to the indicator, so title colours and
        // the line move with swipes.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager)
        initViewPager()
    }

    fun initViewPager() {
        mPagerAdapter = FragmentListAdapter(supportFragmentManager, fragments)
        mViewPager.adapter = mPagerAdapter
        // A limit of 1 keeps the neighbouring page alive. With two pages, both stay loaded.
        mViewPager.offscreenPageLimit = 1
        mViewPager.currentItem = 0
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, BrokerAct::class.java)
            context.startActivity(intent)
        }
    }
}
