/*
 * Presents a single-choice list of counties that arrives through newInstance as a Serializable
 * stored under "list" and is read back in onViewCreated. A tap selects the row by ID, stores that
 * ID in InfoSettingAct.areaId, refreshes the adapter and posts a CountyItem carrying 3 and the
 * chosen county on RxBus. CountyAdapter draws each name with its checked state and a check icon.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalsavia.R
import com.dalsavia.bean.CityBean
import com.dalsavia.ui.activity.InfoSettingAct
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CountyListFragment : Fragment() {


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_region, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(ViewIds.mRecyclerView).layoutManager = LinearLayoutManager(context)
        // This requires arguments set by newInstance, since the !! throws when they are absent,
        // and the cast expects a county list under "list".
        val list = arguments!!.get("list") as MutableList<CityBean.City.County>
        val adapter = CountyAdapter(R.layout.item_logistics_list, list)
        requireView().findViewById<RecyclerView>(ViewIds.mRecyclerView).adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            adapter.data.forEach {
                // Every county is reset, and only those sharing the tapped row's ID end up
                // selected.
                it.mSelected = it.ID == adapter.data[position].ID
            }
            InfoSettingAct.areaId = adapter.data[position].ID.toString()
            adapter.notifyDataSetChanged()
            RxBus.getDefault().post(CountyItem(3, adapter.data[position]))

        }
    }


    inner class CountyAdapter(layoutResId: Int, list: List<CityBean.City.County>) :
        BaseQuickAdapter<CityBean.City.County, BaseViewHolder>(layoutResId, list) {

        override fun convert(helper: BaseViewHolder?, item: CityBean.City.County?) {
            helper!!.setText(R.id.mTvName, item!!.NAME)
                .setChecked(R.id.mTvName, item.mSelected)

            // The check icon goes in the end position only for the selected row. Passing 0 removes
            // it, so reused row views drop a stale icon.
            helper.convertView.findViewById<CheckedTextView>(ViewIds.mTvName)
                .setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    if (item.mSelected) R.mipmap.icon_checked else 0, 0
                )
        }
    }

    companion object Factory {
        fun newInstance(list: ArrayList<CityBean.City.County>): Fragment {
            val fragment = CountyListFragment()
            val bundle = Bundle()
            bundle.putSerializable("list", list)
            fragment.arguments = bundle
            return fragment
        }
    }

}
