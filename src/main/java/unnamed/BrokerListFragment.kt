/*
 * Shows a ranked list of BrokerBean rows with pull-to-refresh, and implements SimpleListView so
 * BrokerPresenter can switch between loading, content, empty and error states. initView builds the
 * RecyclerView and adapter before wiring listeners, because the click setup uses the adapter. Both
 * refreshData and a pull-down go through onRefresh, which asks the presenter for the ranking. The
 * presenter's callbacks then call the show and data methods below. Each row shows a rank taken
 * from its position, a masked phone and an invite count.
 */
package unnamed

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalsavia.R
import com.dalsavia.bean.BrokerBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class BrokerListFragment : BaseMvpFragment<BrokerPresenter>(), SimpleListView, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Assigned in setupRecyclerView; any use before initView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mInviteFriendAdapter: BrokerAdapter

    override fun initView() {
        setupRecyclerView()
        setupRefreshAndClick()
    }

    /**
     * A stateless singleton, so the same listener object serves every fragment instance.
     */
    private object NoOpItemClickListener : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        }
    }

    private fun setupRefreshAndClick() {
        // requireView throws if called before the view exists or after it is destroyed. Views are
        // looked up on each call rather than cached.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.mRefreshLayout).setOnRefreshListener(this)
        mInviteFriendAdapter.setOnItemClickListener(NoOpItemClickListener)
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(ViewIds.mRecyclerView).layoutManager = LinearLayoutManager(context)
        // Starts empty; rows arrive only through setNewData.
        mInviteFriendAdapter = BrokerAdapter(R.layout.item_invite_friend_list, ArrayList())
        requireView().findViewById<RecyclerView>(ViewIds.mRecyclerView).adapter = mInviteFriendAdapter
    }

    override fun refreshData() {
        // The spinner is turned on here because loadBrokerList does not turn it on; the presenter
        // turns it off when the reply or failure arrives.
        showLoadingView(true)
        onRefresh()
    }

    override fun onRefresh() {
        // Always requests ranking type 1 and reloads the whole list; no page number is sent.
        presenter.loadBrokerList(1)
    }

    override fun getLayoutId(): Int = R.layout.fragment_task_child

    override fun createPresenter(): BrokerPresenter = BrokerPresenter()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showLoadingView(isShow: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.mRefreshLayout).isRefreshing = isShow
    }

    override fun setNewData(mList: List<*>) {
        // Unchecked cast: the presenter passes a List<BrokerBean>. setNewData replaces all rows.
        mInviteFriendAdapter.setNewData(mList as MutableList<BrokerBean>)
    }

    override fun showContentView(show: Boolean) {
        // The RecyclerView is looked up as a ViewGroup, which it is, so the visibility toggle
        // works.
        requireView().findViewById<ViewGroup>(ViewIds.mRecyclerView).visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showEmptyView(show: Boolean) {
        requireView().findViewById<RelativeLayout>(ViewIds.mEmptyLayout).visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showErrorView(show: Boolean) {
        requireView().findViewById<RelativeLayout>(ViewIds.mErrorLayout).visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onLoadMoreComplete() {
        // The loadMore methods pass the presenter's paging outcome to the adapter's load-more
        // footer.
        mInviteFriendAdapter.loadMoreComplete()
    }

    private class BrokerAdapter(layoutResId: Int, list: List<BrokerBean>) :
        BaseQuickAdapter<BrokerBean, BaseViewHolder>(layoutResId, list) {

        override fun convert(helper: BaseViewHolder?, item: BrokerBean?) {
            // The adapter binds with non-null holder and item, so the !! checks hold. The avatar
            // goes into the mIvHeaderView image.
            ImageLoader.loadAvatar(mContext, item!!.avatar, helper!!.convertView.findViewById<AppCompatImageView>(ViewIds.mIvHeaderView))
            // Rank is position plus one: the first row reads "No.1".
            helper.setText(R.id.mTvNo, "No." + (helper.adapterPosition + 1))
            helper.setText(R.id.mTvPhone, PhoneMasker.maskPhone(item.mobile))
            // The count is shown with a fixed suffix; for example, 12 becomes "12人".
            helper.setText(R.id.mTvScore, item.invite_total.toString() + "人")

            // 处理不同排名的颜色
            when (helper.adapterPosition) {
                // Positions 0, 1 and 2 each get their own color for rank and score. Every other
                // row sets a fourth color explicitly, because recycled holders would otherwise
                // keep a top-three color.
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
                    helper.setTextColor(R.id.mTvNo, Color.parseColor("#5F646E"))
                    helper.setTextColor(R.id.mTvScore, Color.parseColor("#5F646E"))
                }
            }
        }
    }

    override fun loadMoreFailed() {
        // Puts the footer into its failed state while the existing rows stay.
        mInviteFriendAdapter.loadMoreFail()
    }

    override fun noMoreData() {
        mInviteFriendAdapter.loadMoreEnd()
    }

}
