/*
 * Shows a ranked broker list in a swipe-refresh RecyclerView, where a refresh calls loadBrokerList
 * with the fixed argument 2. The presenter fills the adapter through the SimpleListView callbacks.
 * Each row shows an avatar, a 1-based rank, a masked phone number and rebate points, and the first
 * three rows get their own colours. initView must build the adapter before bindListeners runs, and
 * only the refresh listener is bound.
 */
package unnamed

import android.graphics.Color
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalsavia.R
import com.dalsavia.bean.BrokerBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class TotalMoneyFragment : BaseMvpFragment<BrokerPresenter>(), SimpleListView,
    SwipeRefreshLayout.OnRefreshListener {

    override fun getLayoutId(): Int {
        return R.layout.fragment_task_child
    }

    override fun createPresenter(): BrokerPresenter {
        return BrokerPresenter()
    }

    override fun initView() {
        // initRecyclerView must run first because it creates the RecyclerView adapter that later
        // callbacks write to.
        initRecyclerView()
        bindListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRefresh() {
        presenter.loadBrokerList(2)
    }

    /**
     * A swipe starts the spinner by itself, but a refresh started from code must switch it on here
     * before loading.
     */
    override fun refreshData() {
        showLoadingView(true)
        onRefresh()
    }

    override fun setNewData(mList: List<*>) {
        // The cast is unchecked, so the presenter must pass BrokerBean items or binding fails
        // later.
        mTotalMoneyAdapter.setNewData(mList as MutableList<BrokerBean>)
    }


    override fun onLoadMoreComplete() {
        mTotalMoneyAdapter.loadMoreComplete()
    }

    override fun loadMoreFailed() {
        mTotalMoneyAdapter.loadMoreFail()
    }

    override fun noMoreData() {
        mTotalMoneyAdapter.loadMoreEnd()
    }

    override fun showEmptyView(empty: Boolean) {
        requireView().findViewById<RelativeLayout>(ViewIds.mEmptyLayout).isVisible = empty
    }

    override fun showErrorView(error: Boolean) {
        requireView().findViewById<RelativeLayout>(ViewIds.mErrorLayout).isVisible = error
    }

    override fun showContentView(content: Boolean) {
        requireView().findViewById<RecyclerView>(ViewIds.mRecyclerView).isVisible = content
    }

    override fun showLoadingView(visibility: Boolean) {
        // This is the one loading indicator, shared by refreshData and any later call that stops
        // it.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.mRefreshLayout).isRefreshing =
            visibility
    }

    fun bindListeners() {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.mRefreshLayout)
            .setOnRefreshListener(this)
    }

    fun initRecyclerView() {
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.mRecyclerView)

        recyclerView.layoutManager = LinearLayoutManager(context)

        // The adapter starts empty, and rows arrive later through setNewData.
        val mockList = ArrayList<BrokerBean>()
        mTotalMoneyAdapter =
            TotalMoneyAdapter(
                R.layout.item_total_money_list,
                mockList
            )
        recyclerView.adapter = mTotalMoneyAdapter
    }

    private lateinit var mTotalMoneyAdapter: TotalMoneyAdapter

    inner class TotalMoneyAdapter(layoutResId: Int, list: MutableList<BrokerBean>) :
        BaseQuickAdapter<BrokerBean, BaseViewHolder>(layoutResId, list) {
        override fun convert(helper: BaseViewHolder?, item: BrokerBean?) {
            // item and helper are force-unwrapped, so the adapter must never hold null entries.
            val url = item!!.avatar
            ImageLoader.load(
                mContext,
                url,
                helper!!.convertView.findViewById<AppCompatImageView>(ViewIds.mIvHeaderView)
            )
            // layoutPosition is 0-based, so the first row reads No.1 and the tenth reads No.10.
            helper.setText(R.id.mTvNo, "No." + (helper.layoutPosition + 1))
            // The raw mobile number is passed through PhoneMasker before display.
            helper.setText(R.id.mTvPhone, PhoneMasker.maskPhone(item.mobile))
            // The rebate is shown with the 积分 suffix, so 120 becomes 120积分.
            helper.setText(R.id.mTvScore, item.invite_rebate.toString() + "积分")

            // The top three ranks get highlight colours
            when (helper.layoutPosition) {
                0 -> {
                    helper.setTextColor(R.id.mTvNo, Color.parseColor("#FF5000"))
                    helper.setTextColor(R.id.mTvScore, Color.parseColor("#FF5000"))
                }
                1 -> {
                    helper.setTextColor(R.id.mTvNo, Color.parseColor("#FF9813"))
                    helper.setTextColor(R.id.mTvScore, Color.parseColor("#FF9813"))
                }
                2 -> {
                    helper.setTextColor(R.id.mTvNo, Color.parseColor("#CEA700"))
                    helper.setTextColor(R.id.mTvScore, Color.parseColor("#CEA700"))
                }
                else -> {
                    // The else branch resets the colour because holders are reused. Without it, a
                    // holder that showed a top-three rank would keep that highlight colour when it
                    // is rebound further down.
                    helper.setTextColor(R.id.mTvNo, Color.parseColor("#5F646E"))
                    helper.setTextColor(R.id.mTvScore, Color.parseColor("#5F646E"))
                }
            }

        }

    }

}
