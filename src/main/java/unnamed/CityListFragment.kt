/*
 * Shows a single-choice list of cities handed in through newInstance, which stores them as a
 * Serializable under "list" for onViewCreated to read back. Tapping a row marks it selected by ID,
 * writes its ID into InfoSettingAct.cityId, redraws the list and posts a CityItem carrying 2 and
 * the chosen city on RxBus. CityAdapter renders each name with its checked state and a check icon.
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

class CityListFragment : Fragment() {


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
        // The arguments must come from newInstance; without them the !! throws, and the cast
        // assumes the stored list holds cities.
        val list = arguments!!.get("list") as MutableList<CityBean.City>
        val adapter = CityAdapter(R.layout.item_logistics_list, list)
        requireView().findViewById<RecyclerView>(ViewIds.mRecyclerView).adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            adapter.data.forEach {
                // Every row is reset here, so only rows whose ID equals the tapped row's ID stay
                // selected.
                it.mSelected = it.ID == adapter.data[position].ID
            }
            InfoSettingAct.cityId = adapter.data[position].ID.toString()
            adapter.notifyDataSetChanged()
            RxBus.getDefault().post(CityItem(2, adapter.data[position]))
        }
    }

    inner class CityAdapter(layoutResId: Int, list: List<CityBean.City>) :
        BaseQuickAdapter<CityBean.City, BaseViewHolder>(layoutResId, list) {

        override fun convert(helper: BaseViewHolder?, item: CityBean.City?) {
            helper!!.setText(R.id.mTvName, item!!.NAME)
                .setChecked(R.id.mTvName, item.mSelected)
            // The end drawable shows the check icon for the selected row. Resource 0 clears it
            // when a recycled view is reused for an unselected row.
            helper.convertView
                .findViewById<CheckedTextView>(ViewIds.mTvName)
                .setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    if (item.mSelected) R.mipmap.icon_checked else 0,
                    0
                )
        }
    }

    companion object Factory {
        fun newInstance(list: ArrayList<CityBean.City>): Fragment {
            val fragment = CityListFragment()
            val bundle = Bundle()
            bundle.putSerializable("list", list)
            fragment.arguments = bundle
            return fragment
        }
    }

}
