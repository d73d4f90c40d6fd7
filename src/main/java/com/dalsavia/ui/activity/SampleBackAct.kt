/*
 * Shows a three-tab "sample return" screen. A MagicIndicator tab bar is bound to a ViewPager
 * holding three SampleListFragment pages. initView builds the navigator, and through it the pager
 * adapter, before any fragments exist. It then adds the fragments with arguments 0, 1 and 2 and
 * notifies both. Tab titles and fragment order share the same index, so the entries in
 * indicatorList must stay in step with the newInstance arguments.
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

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

import com.blankj.utilcode.util.SizeUtils
import unnamed.FragmentListAdapter
import unnamed.PagedListView
import unnamed.SampleListFragment

class SampleBackAct : BaseActivity(), PagedListView {
    companion object {
        fun start(context : Context){
            context.startActivity(Intent(context,SampleBackAct::class.java))
        }
    }

    private lateinit var mCommonNavigator : CommonNavigator
    private lateinit var mPagerAdapter : FragmentListAdapter
    /**
     * Tab labels. The navigator's count comes from this array's size, and index i here pairs with
     * fragments[i].
     */
    private var indicatorList = arrayOf("全部","待返还","已返还")
    private val fragments = ArrayList<Fragment>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sample_back)
        initToolbar(this)
        initView()
        initListener()
    }
    fun initListener() {

    }

    fun initView() {
        setTitleText("样品返还")
        //tab
        initIndicator()
        // The fragment arguments follow the tab order 0, 1, 2. These adds run after initViewPager
        // has built the adapter on this list, which is why both notify calls follow.
        fragments.add(SampleListFragment.newInstance(0))
        fragments.add(SampleListFragment.newInstance(1))
        fragments.add(SampleListFragment.newInstance(2))
        // Both lateinit fields are assigned inside initIndicator, so that call must stay ahead of
        // these lines.
        mCommonNavigator.notifyDataSetChanged()
        mPagerAdapter.notifyDataSetChanged()
    }



    fun initIndicator(){
        mCommonNavigator = CommonNavigator(this)
        // Adjust mode makes the navigator spread the three titles across the bar's width instead
        // of scrolling them.
        mCommonNavigator.isAdjustMode = true
        mCommonNavigator.adapter = object : CommonNavigatorAdapter(){
            override fun getCount(): Int = indicatorList.size

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY makes the underline exactly the given 14dp wide, and 6dp tall,
                // whatever the title width.
                indicator.lineWidth = SizeUtils.dp2px(14f).toFloat()
                indicator.lineHeight = SizeUtils.dp2px(6f).toFloat()
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.setColors(Color.parseColor("#FF5000"))
                return indicator
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val colorTitleView = ColorTransitionPagerTitleView(context)
                colorTitleView.normalColor = Color.parseColor("#333333")
                colorTitleView.selectedColor = Color.parseColor("#FF5000")
                colorTitleView.text = indicatorList[index]
                colorTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                colorTitleView.setPadding(0,SizeUtils.dp2px(13f),0,SizeUtils.dp2px(6f))
                // Tapping a title jumps the pager to that tab's index. Swipes are reflected back
                // to the bar through the ViewPagerHelper binding.
                colorTitleView.setOnClickListener{
                    mViewPager.currentItem = index
                }
                return colorTitleView
            }

        }
        mMagicIndicator.navigator = mCommonNavigator
        // Keeps the indicator in step with pager scrolling. It is set up before initViewPager
        // assigns the adapter.
        ViewPagerHelper.bind(mMagicIndicator,mViewPager)
        initViewPager()
    }

    fun initViewPager(){
        mPagerAdapter = FragmentListAdapter(supportFragmentManager,fragments)
        mViewPager.adapter = mPagerAdapter
        // With a limit of 3 and only three pages, every page stays held by the pager once created.
        mViewPager.offscreenPageLimit = 3
        mViewPager.currentItem = 0
    }


}
