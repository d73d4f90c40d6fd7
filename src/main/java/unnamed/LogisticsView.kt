package unnamed

import com.dalsavia.bean.LogisticsBean

/**
 * View contract that a presenter drives through loading, content, empty and error toggles and an
 * adapter list.
 */
interface LogisticsView : PagedListView {

    fun showLoading(isLoading: Boolean)

    fun showContentView(isShow: Boolean)

    fun showErrorView(isShow: Boolean)

    fun showEmptyView(isShow: Boolean)

    fun setAdapter(list: List<LogisticsBean>)

}
