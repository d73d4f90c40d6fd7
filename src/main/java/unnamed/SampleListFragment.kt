/*
 * Shows one type of returned-sample list in a swipe-refresh RecyclerView, with the type passed in
 * through newInstance arguments. A swipe refresh calls the presenter with 0 and load-more calls it
 * with 1, both using the stored type. The presenter answers through the SimpleListView callbacks,
 * which replace or append adapter data and set its load-more state. An RxBus subscription also
 * reloads the list on each RefreshEvent until the view is destroyed.
 */
package unnamed

import android.os.Bundle
import android.widget.RelativeLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalsavia.R
import com.dalsavia.bean.BackSampleBean
import com.dalsavia.ui.activity.SampleDetailAct
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class SampleListFragment : BaseMvpFragment<BackSamplePresenter>(), SimpleListView,
    SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    companion object {
        /**
         * The type goes into arguments, which Android restores when it re-creates the fragment.
         * onRefresh and onLoadMoreRequested read it back from there.
         */
        fun newInstance(type: Int): SampleListFragment {
            val sampleListFragment = SampleListFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            sampleListFragment.arguments = bundle
            return sampleListFragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_task_child
    }

    override fun createPresenter(): BackSamplePresenter {
        return BackSamplePresenter()
    }

    override fun initView() {
        // Order matters: bindListeners uses mSampleAdapter, which initRecyclerView assigns, so
        // swapping the calls would throw on an uninitialised lateinit.
        initRecyclerView()
        bindListeners()
    }

    /**
     * Assigned in bindListeners and disposed in onDestroyView, so bus events no longer trigger
     * refreshes on a destroyed view.
     */
    private lateinit var mDisposable: Disposable

    override fun onDestroyView() {
        super.onDestroyView()
        // Reading the lateinit here requires bindListeners to have run first, otherwise it throws.
        if (!mDisposable.isDisposed) {
            mDisposable.dispose()
        }
    }

    override fun onRefresh() {
        // arguments is force-unwrapped, so the fragment must be created through newInstance.
        val type = arguments!!.getInt("type")
        presenter.loadData(0, type)
    }

    override fun onLoadMoreRequested() {
        val type = arguments!!.getInt("type")
        presenter.loadData(1, type)
    }

    /**
     * Unlike TotalMoneyFragment, this does not switch the spinner on before reloading.
     */
    override fun refreshData() {
        onRefresh()
    }


    override fun setNewData(mList: List<*>) {
        // The cast is unchecked, so the presenter must pass BackSampleBean.Data items or binding
        // fails later.
        mSampleAdapter.setNewData(mList as MutableList<BackSampleBean.Data>)
    }

    override fun addData(mList: List<*>) {
        mSampleAdapter.addData(mList as MutableList<BackSampleBean.Data>)
    }

    override fun onLoadMoreComplete() {
        mSampleAdapter.loadMoreComplete()
    }

    override fun loadMoreFailed() {
        mSampleAdapter.loadMoreFail()
    }

    override fun noMoreData() {
        mSampleAdapter.loadMoreEnd()
    }

    override fun showEmptyView(empty: Boolean) {
        // Each show* call looks the view up by id and uses requireView, which throws if called
        // after the view is destroyed.
        requireView().findViewById<RelativeLayout>(ViewIds.mEmptyLayout).isVisible = empty
    }

    override fun showErrorView(error: Boolean) {
        requireView().findViewById<RelativeLayout>(ViewIds.mErrorLayout).isVisible = error
    }

    override fun showContentView(content: Boolean) {
        requireView().findViewById<RecyclerView>(ViewIds.mRecyclerView).isVisible = content
    }

    override fun showLoadingView(visibility: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.mRefreshLayout).isRefreshing =
            visibility
    }

    fun bindListeners() {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.mRefreshLayout)
            .setOnRefreshListener(this)
        mSampleAdapter.setOnLoadMoreListener(
            this,
            requireView().findViewById(ViewIds.mRecyclerView)
        )

        // position indexes the adapter's current data, so the tapped row's id opens its detail
        // screen.
        mSampleAdapter.setOnItemClickListener { _, _, position ->
            SampleDetailAct.startById(
                context, mSampleAdapter.data[position].id
            )
        }

        // Reload the list whenever a refresh event is posted on the bus
        mDisposable = RxBus.getDefault().toObservable()
            .subscribe(Consumer<Any> {
                // Event types other than RefreshEvent are ignored.
                if (it is RefreshEvent) {
                    onRefresh()
                }
            })

    }

    fun initRecyclerView() {
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.mRecyclerView)

        recyclerView.layoutManager = LinearLayoutManager(context)

        // The adapter starts empty, and rows arrive later through setNewData and addData.
        val mockList = ArrayList<BackSampleBean.Data>()
        mSampleAdapter =
            SampleAdapter(R.layout.item_sample_list, mockList)
        recyclerView.adapter = mSampleAdapter
    }

    private lateinit var mSampleAdapter: SampleAdapter

    inner class SampleAdapter(
        layoutResId: Int,
        list: MutableList<BackSampleBean.Data>
    ) : BaseQuickAdapter<BackSampleBean.Data, BaseViewHolder>(layoutResId, list) {
        override fun convert(helper: BaseViewHolder?, item: BackSampleBean.Data?) {
            helper!!.setText(R.id.mTvTitle, item!!.title)
            // end_time is treated as seconds and multiplied into milliseconds, so 60 becomes 60000
            // ms before formatting.
            helper.setText(
                R.id.mTvCompleteTime,
                TimeUtils.millis2String(item.end_time * 1000L, "yyyy-MM-dd HH:mm")
            )
            // Only statuses 1, 2 and 3 set mTvStatus. Any other value leaves whatever text the
            // reused holder already shows.
            when (item.sample_status) {
                1 -> {
                    helper.setText(R.id.mTvStatus, "待返还")
                }
                2 -> {
                    helper.setText(R.id.mTvStatus, "已返还")
                }
                3 -> {
                    helper.setText(R.id.mTvStatus, "已确认")
                }
            }
        }

    }

}
