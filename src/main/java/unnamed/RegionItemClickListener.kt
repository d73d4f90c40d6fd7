package unnamed

import android.view.View
import com.dalsavia.bean.CityBean
import com.dalsavia.ui.activity.InfoSettingAct
import com.chad.library.adapter.base.BaseQuickAdapter

class RegionItemClickListener(private val adapter: RegionFragment.RegionAdapter) : BaseQuickAdapter.OnItemClickListener {
    /**
     * Uses the captured RegionAdapter rather than the tappedAdapter parameter, to reach its typed
     * CityBean data.
     */
    override fun onItemClick(tappedAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Single selection: only items whose ID equals the tapped item's ID stay selected.
        adapter.data.forEach {
            it.mSelected = it.ID == adapter.data[position].ID
        }
        InfoSettingAct.provinceId = adapter.data[position].ID.toString()
        // Every row's check state may change, so the whole list is rebound.
        adapter.notifyDataSetChanged()
        RxBus.getDefault().post(ProvinceItem(1, adapter.data[position]))
    }
}
