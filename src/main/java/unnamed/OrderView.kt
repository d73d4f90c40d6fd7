package unnamed

/**
 * The order list screen: the paged list plus the refund and complete actions.
 */
interface OrderView : LoadMoreListView {
    fun showLoadingDialog(show: Boolean, msg: String)
    fun showResult(code: Int, msg: String)
    fun refundSuccess()
    fun completeOrder()
    fun initListeners()
    fun initRecyclerView()
    /**
     * Separate retry hooks for the generic, empty and error states.
     */
    fun onRetry()
    fun onEmptyRetry()
    fun onErrorRetry()
}
