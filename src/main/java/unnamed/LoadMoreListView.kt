package unnamed

/**
 * A paged list screen: loading, content, empty and error states plus the load-more footer.
 */
interface LoadMoreListView : BaseView {
    fun showLoadingView(show: Boolean)
    fun onLoadMoreComplete()
    fun loadMoreFailed()
    fun noMoreData()
    fun showEmptyView(show: Boolean)
    fun showErrorView(show: Boolean)
    fun showContentView(show: Boolean)
    fun setNewData(list: List<*>)
    /**
     * The default does nothing, so only screens that page need to override it.
     */
    fun addData(list: List<*>) {}
}
