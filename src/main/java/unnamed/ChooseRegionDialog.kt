/*
 * A three-level region picker (province, city, county) shown as tabs over a pager that the user
 * cannot swipe. The data comes from city.json. Picking an item on a page arrives as an RxBus
 * event: that page's tab title is set, and the next page is rebuilt from the picked item's
 * children and selected. Picking a county joins the three titles into InfoSettingAct.region,
 * closes the picker and broadcasts the result. mTabTitles and mFragments are edited in place and
 * then pushed to the navigator and the adapter through notifyDataSetChanged.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import com.dalsavia.R
import com.dalsavia.bean.CityBean
import com.dalsavia.ui.activity.InfoSettingAct
import com.dalsavia.view.CantScrollViewPager
import com.dalsavia.view.ScaleTransitionPagerTitleView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.disposables.Disposable
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class ChooseRegionDialog : BaseFragment() {

    private lateinit var mNavigator: CommonNavigator
    private lateinit var mAdapter: FragmentListAdapter
    /**
     * Kept index-aligned with mTabTitles: page i is titled by mTabTitles[i].
     */
    private val mFragments = ArrayList<Fragment>()
    private val mTabTitles = ArrayList<String>()
    private lateinit var mViewPager: CantScrollViewPager
    /**
     * Assigned only in onViewCreated, which is why onDestroyView checks whether it was
     * initialised.
     */
    private lateinit var mDisposable: Disposable

    override fun onDestroyView() {
        super.onDestroyView()
        // The view can be torn down before onViewCreated subscribed, and reading the lateinit
        // field then would throw.
        if (!::mDisposable.isInitialized) return
        if (!mDisposable.isDisposed) {
            mDisposable.dispose()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_choose_region, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mIvClose: ImageView = view.findViewById<AppCompatImageView>(R.id.mIvClose)
        val mMagicIndicator = view.findViewById<MagicIndicator>(R.id.mMagicIndicator)
        mViewPager = view.findViewById(R.id.mViewPager)
        ViewPagerUtils.setup(mViewPager)

        mIvClose.setOnClickListener {
            dismiss()
        }

        // The first pages are built from entry 0 and its first child, so the file must hold at
        // least one province with at least one city.
        val json = AssetUtils.readAsset(context, "city.json")
        val cities: ArrayList<CityBean> = Gson().fromJson(json, object : TypeToken<ArrayList<CityBean>>() {}.type)

        // Clearing first keeps exactly three aligned titles and fragments if the view is created
        // again.
        mTabTitles.clear()
        mFragments.clear()
        mTabTitles.add("请选择")
        // An empty title marks a level that cannot be reached yet; the title click handler below
        // ignores it.
        mTabTitles.add("")
        mTabTitles.add("")
        mFragments.add(RegionFragment.newInstance(cities))
        mFragments.add(CityListFragment.newInstance(cities[0].child as ArrayList<CityBean.City>))
        mFragments.add(CountyListFragment.newInstance(cities[0].child[0].child as ArrayList<CityBean.City.County>))

        mNavigator = CommonNavigator(context)
        mNavigator.isAdjustMode = true
        mNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return mTabTitles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.normalColor = Color.parseColor("#333333")
                simplePagerTitleView.selectedColor = Color.parseColor("#FF5000")
                simplePagerTitleView.text = mTabTitles[index]
                simplePagerTitleView.textSize = 14f
                simplePagerTitleView.setPadding(SizeUtils.dp2px(13F), 0, SizeUtils.dp2px(13F), 0) //左右padding 13dp
                simplePagerTitleView.setOnClickListener {
                    // This stops a jump to a level whose parent has not been picked yet.
                    if (StringUtils.isEmpty(simplePagerTitleView.text.toString())) return@setOnClickListener
                    mViewPager.currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.lineWidth = SizeUtils.dp2px(80F).toFloat()
                indicator.lineHeight = SizeUtils.dp2px(2F).toFloat()
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.setColors(Color.parseColor("#FF5000"))
                return indicator
            }
        }
        mMagicIndicator.navigator = mNavigator
        ViewPagerHelper.bind(mMagicIndicator, mViewPager)

        // The adapter receives mFragments, which the event handler edits in place before it calls
        // notifyDataSetChanged.
        mAdapter = FragmentListAdapter(childFragmentManager, mFragments)
        mViewPager.adapter = mAdapter

        // Each item's position is the page it opens. For example, a ProvinceItem with position 1
        // titles tab 0 with the province name, gives tab 1 the prompt if it is empty, puts a
        // CityListFragment of that province at page 1 and shows page 1.
        mDisposable = RxBus.getDefault().toObservable().subscribe { o: Any? ->
            if (o is ProvinceItem) {
                // 第一个
                mTabTitles[o.position - 1] = o.province.NAME
                // A tab that already has a title from an earlier pick keeps it; only an empty tab
                // gets the prompt.
                if (StringUtils.isEmpty(mTabTitles[o.position])) {
                    mTabTitles[o.position] = "请选择"
                }
                val fragment = CityListFragment.newInstance(o.province.child as ArrayList<CityBean.City>)
                mFragments[o.position] = fragment

                // Both are refreshed because the titles and the pages live in separate lists
                // behind separate adapters.
                mNavigator.notifyDataSetChanged()
                mAdapter.notifyDataSetChanged()
                mViewPager.currentItem = o.position
            } else if (o is CityItem) {
                // 第二个
                mTabTitles[o.position - 1] = o.bean.NAME
                if (StringUtils.isEmpty(mTabTitles[o.position])) {
                    mTabTitles[o.position] = "请选择"
                }
                val fragment = CountyListFragment.newInstance(o.bean.child as ArrayList<CityBean.City.County>)
                mFragments[o.position] = fragment

                mNavigator.notifyDataSetChanged()
                mAdapter.notifyDataSetChanged()
                mViewPager.currentItem = o.position
            } else if (o is CountyItem) {
                // 第三个
                mTabTitles[o.position - 1] = o.bean.NAME
                mNavigator.notifyDataSetChanged()

                // The region is the three titles joined with no separator, for example province,
                // city and county names in that order.
                dismiss()
                InfoSettingAct.region = mTabTitles[0] + mTabTitles[1] + mTabTitles[2]
                // Other screens receive the chosen region through this RxBus event, which carries
                // the same string stored in InfoSettingAct.region.
                RxBus.getDefault().post(RegionInfo(InfoSettingAct.region))
            }
        }
    }
}
