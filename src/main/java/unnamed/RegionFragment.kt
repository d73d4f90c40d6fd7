/*
 * Lists CityBean entries and marks the selected ones with a check icon. newInstance stores the
 * list in the arguments under "list". onViewCreated reads it back, binds it to a RegionAdapter and
 * attaches a RegionItemClickListener. That listener changes the beans' mSelected flags and
 * refreshes the adapter, so convert redraws each row's text, checked state and icon from those
 * flags.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalsavia.R
import com.dalsavia.bean.CityBean
import kotlinx.android.synthetic.main.fragment_region.*
import kotlinx.android.synthetic.main.item_logistics_list.view.*
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class RegionFragment : Fragment() {

    companion object {
        /**
         * An ArrayList is required here so the list can be stored in the Bundle as Serializable.
         */
        fun newInstance(list: ArrayList<CityBean>): Fragment {
            val fragment = RegionFragment()
            val bundle = Bundle()
            bundle.putSerializable("list", list)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_region, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        // arguments!! assumes the fragment was built by newInstance. The cast matches the
        // ArrayList stored there.
        val data = arguments!!.get("list") as MutableList<CityBean>
        val adapter = RegionAdapter(R.layout.item_logistics_list, data)
        mRecyclerView.adapter = adapter
        adapter.onItemClickListener = RegionItemClickListener(adapter)
    }

    /**
     * adapter
     */
    inner class RegionAdapter(layoutResId: Int, list: MutableList<CityBean>) :
            BaseQuickAdapter<CityBean, BaseViewHolder>(layoutResId, list) {
        override fun convert(helper: BaseViewHolder?, bean: CityBean?) {
            helper!!.setText(R.id.mTvName, bean!!.NAME)
            helper.setChecked(R.id.mTvName, bean.mSelected)
            val checkedTextView = helper.convertView.mTvName
            // The icon is cleared explicitly for unselected rows, because a recycled row can still
            // carry the icon from an item it showed earlier.
            checkedTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (bean.mSelected) R.mipmap.icon_checked else 0, 0)
        }
    }
}
