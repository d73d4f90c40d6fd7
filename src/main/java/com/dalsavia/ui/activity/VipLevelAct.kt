/*
 * Shows the member-level page: a header with the user's avatar and masked phone number, a
 * scrollable strip of level tabs, and a pager with one description page per level. Callers open it
 * through start, which puts the image URL, phone and numeric level into the intent. onCreate
 * attaches the presenter and then runs initView, which fills the header and asks the presenter for
 * levels. setLevel takes that list, builds the strip and adapter, adds one fragment per level and
 * then turns to the user's page.
 */
package com.dalsavia.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import com.dalsavia.R
import com.dalsavia.base.BaseMvpActivity
import com.dalsavia.bean.MemberLevelBean
import kotlinx.android.synthetic.main.activity_vip_desc.*
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView
import com.blankj.utilcode.util.SizeUtils
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import unnamed.ImageLoader
import unnamed.LoadingManager
import unnamed.MemberLevelPresenter
import unnamed.MemberLevelView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import unnamed.NotchUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import unnamed.PhoneMasker
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import unnamed.VipDescFragment
import net.lucode.hackware.magicindicator.ViewPagerHelper

/*
*VIP等级描述页
* */
class VipLevelAct : BaseMvpActivity<MemberLevelPresenter>(), MemberLevelView {
    /**
     * Holds the pages in level-list order; the adapter reads this list directly, so it must be
     * filled before notifyDataSetChanged.
     */
    private var fragmentList: MutableList<Fragment> = ArrayList()
    /**
     * Assigned only in initViewPager, which runs from initNavigator; reading it earlier throws.
     */
    private lateinit var mPagerAdapter: PagerAdapter
    private lateinit var mCommonNavigator: CommonNavigator

    companion object {
        fun start(context: Context, imgUrl: String, phone: String, level: Int) {
            val intent = Intent(context, VipLevelAct::class.java)
            intent.putExtra("imgUrl", imgUrl)
            intent.putExtra("phone", phone)
            intent.putExtra("level", level)
            context.startActivity(intent)
        }
    }


    fun initView() {
        initToolbar(this)
        setTitleText("会员等级")
        setTitleColor(R.color.color_white)
        makeAppBarTransparent()
        setBackIcon(R.mipmap.arrow_left_white)
        // Runs after layout, so the header already has LinearLayout params; when NotchUtil reports
        // a notch, the header sits 100dp down instead of 70dp.
        mIvHeaderView.post {
            //要让设备包括刘海兼容 才使用这个方法
            val layoutParams = mIvHeaderView.layoutParams as LinearLayout.LayoutParams
            if (NotchUtil.hasNotch(this)) {
                layoutParams.topMargin = SizeUtils.dp2px(100f)
            } else {
                layoutParams.topMargin = SizeUtils.dp2px(70f)
            }
            mIvHeaderView.layoutParams = layoutParams
        }
        mIvHeaderView.let { ImageLoader.loadAvatar(this, intent.getStringExtra("imgUrl"), it) }
        // The phone extra must be present, because the !! throws when it is missing.
        mTvPhone.text = PhoneMasker.maskPhone(intent.getStringExtra("phone")!!)
        // Maps the 1-based level to its text and a 0-based page, e.g. level 3 gives page 2; any
        // other value leaves the text unset.
        when (intent.getIntExtra("level", 1)) {
            1 -> {
                mTvCurrentLevel.text = "您当前等级为青铜会员。"
                mViewPager.currentItem = 0
            }
            2 -> {
                mTvCurrentLevel.text = "您当前等级为白银会员。"
                mViewPager.currentItem = 1
            }
            3 -> {
                mTvCurrentLevel.text = "您当前等级为黄金会员。"
                mViewPager.currentItem = 2
            }
            4 -> {
                mTvCurrentLevel.text = "您当前等级为铂金会员。"
                mViewPager.currentItem = 3
            }
            5 -> {
                mTvCurrentLevel.text = "您当前等级为钻石会员。"
                mViewPager.currentItem = 4
            }
            6 -> {
                mTvCurrentLevel.text = "您当前等级为王者会员。"
                mViewPager.currentItem = 5
            }
        }
        // Starts the level load; setLevel, the view callback, builds the tabs and pages from the
        // result.
        mPresenter.loadMemberLevels()
    }

    fun initListener() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_desc)
        // attachView comes before initView because initView already calls the presenter.
        attachView(this)
        initView()
        initListener()
    }

    override fun createPresenter(): MemberLevelPresenter {
        return MemberLevelPresenter()
    }

    /**
     * Serves pages straight from fragmentList, so new pages appear by adding to that list and then
     * calling notifyDataSetChanged.
     */
    inner class PagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        // 返回 POSITION_NONE，刷新时重建页面
        override fun getItemPosition(any: Any): Int {
            return POSITION_NONE
        }

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

    }

    fun initViewPager() {
        mPagerAdapter = PagerAdapter(supportFragmentManager)
        mViewPager.adapter = mPagerAdapter
        // Keeps two pages on each side of the current one alive, so nearby level pages are not
        // rebuilt on every swipe.
        mViewPager.offscreenPageLimit = 2
    }


    /**
     * Builds one tab per entry in levels; the same list backs the pager in setLevel, so tab index
     * and page index match.
     */
    fun initNavigator(levels: List<MemberLevelBean>) {
        mCommonNavigator = CommonNavigator(this)
        // With adjust mode off, tabs keep their own width and the strip scrolls instead of
        // stretching to fill the screen.
        mCommonNavigator.setAdjustMode(false)
        mCommonNavigator.setSmoothScroll(true)
        mCommonNavigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val commonPagerTitleView = CommonPagerTitleView(this@VipLevelAct)
                val view = View.inflate(this@VipLevelAct, R.layout.item_vip_pager_view, null)
                val topIcon = view.findViewById<AppCompatImageView>(R.id.mIvTop)
                val titleView = view.findViewById<TextView>(R.id.mTvTitle)
                if (!StringUtils.isEmpty(levels[index].icon)) {
                    topIcon.visibility = View.VISIBLE
                    ImageLoader.load(this@VipLevelAct, levels[index].icon, topIcon)
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space, so titles without icons
                    // stay in line with the others.
                    topIcon.visibility = View.INVISIBLE
                }
                titleView.text = levels[index].name
                commonPagerTitleView.setContentView(view)
                // Each tab gets its own listener, so a selection recolors only that tab's title.
                commonPagerTitleView.setOnPagerTitleChangeListener(TitleColorListener(titleView))
                // Tapping a tab moves the pager; the bind below carries pager scrolls back to the
                // strip.
                commonPagerTitleView.setOnClickListener { mViewPager.currentItem = index }
                return commonPagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val linePagerIndicator = LinePagerIndicator(context)
                linePagerIndicator.lineWidth = SizeUtils.dp2px(14f).toFloat()
                linePagerIndicator.lineHeight = SizeUtils.dp2px(6f).toFloat()
                // MODE_EXACTLY draws the line at exactly the 14dp width set above instead of the
                // title's width.
                linePagerIndicator.mode = LinePagerIndicator.MODE_EXACTLY
                linePagerIndicator.setColors(Color.parseColor("#FF5000"))
                return linePagerIndicator
            }

            override fun getCount(): Int {
                return levels.size
            }

        })
        mMagicIndicator.navigator = mCommonNavigator
        ViewPagerHelper.bind(mMagicIndicator, mViewPager)

        // The adapter is created only after the strip is bound, and it stays empty until setLevel
        // fills fragmentList.
        initViewPager()
    }

    override fun setLevel(list: List<MemberLevelBean>) {
        // 初始化tab标题
        initNavigator(list)
        // Passed to every fragment as the user's level, alongside that page's own level.
        var current = intent.getIntExtra("level", 0)
        for (item in list) {
            var desc = item.desc
            // A null or empty desc becomes an empty string before it reaches the fragment.
            if (StringUtils.isEmpty(desc)) {
                desc = ""
            }
            fragmentList.add(VipDescFragment.newInstance(current, item.level, desc))
        }
        mPagerAdapter.notifyDataSetChanged()
        // The pager had no pages when initView chose the level's page, so it is chosen again here.
        mViewPager.currentItem = current - 1
    }


    override fun showToast(msg: String) {
        // Centers the shared default toast before each message is shown.
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
        ToastUtils.showShort(msg)
    }

    override fun showLoading() {
        // Uses one shared loading dialog; hideLoading dismisses that same instance.
        LoadingManager.getInstance().show(supportFragmentManager)
    }

    override fun hideLoading() {
        LoadingManager.getInstance().dismiss()
    }
}
