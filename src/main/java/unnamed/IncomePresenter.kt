/*
 * Fetches income types and a paged income list from ApiManager, and switches an IncomeTypeView
 * between its loading, content, empty and error states. loadIncomeTypes parses the type list
 * through IncomeTypeToken and passes it to setType. loadIncomeList requests one page per call and
 * shares the page counter and hasData flag with showLoadMoreState. A refresh (loadType 0) resets
 * both values, and each accepted page advances the counter. Each callback checks isViewAttached
 * before it touches the view.
 */
package unnamed

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson
import com.dalsavia.bean.IncomeBean
import com.dalsavia.bean.IncomeTypeBean

class IncomePresenter : BasePresenter<IncomeTypeView>(), IncomeContract {

    // Set once a page has been loaded, so later failures keep the content visible
    private var hasData: Boolean = false
    /**
     * Next page to request. It starts at 1 and is incremented only after a page whose number is
     * within the server's last_page.
     */
    private var page = 1

    override fun loadIncomeTypes() {
        ApiManager.getInstance().getChargeType().enqueue(object : ApiCallback<String> {
            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) return
                val apiResponse = parseResponse(response)
                // Only a code accepted by handleResponseCode reaches setType. Any other response
                // leaves the shown types unchanged.
                if (handleResponseCode(view.context, apiResponse.code, response)) {
                    // IncomeTypeToken supplies the generic list type, which Gson cannot infer from
                    // a plain class.
                    val incomeTypes: MutableList<IncomeTypeBean> = Gson()
                            .fromJson(apiResponse.data as String, IncomeTypeToken().type)
                    view.setType(incomeTypes)
                }
            }

            override fun onFailure(call: ApiCall<String>, t: Throwable) {
            }
        })
    }

    /**
     * loadType 0 restarts from page 1 and replaces the list, while 1 appends the next page. Any
     * other value still sends the request and advances page, but passes no data to the view. type
     * is sent as a string.
     */
    override fun loadIncomeList(loadType: Int, type: Int, size: Int) {
        if (!isViewAttached()) return
        if (loadType == 0) {
            page = 1
            hasData = false
            view.showLoadingView(true)
        }
        ApiManager.getInstance().getChargeLists(page, type.toString(), size)
                .enqueue(object : ApiCallback<String> {
                    override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                        if (!isViewAttached()) return
                        // Both indicators are cleared on every response before the code is
                        // checked, so neither keeps spinning on an error.
                        view.showLoadingView(false)
                        view.onLoadMoreComplete()
                        val apiResponse = parseResponse(response)
                        if (handleResponseCode(view.context, apiResponse.code, response)) {
                            val data = apiResponse.data as String
                            val incomeBean = GsonUtils.fromJson(data, IncomeBean::class.java)
                            // Example: with last_page 3 and page 3, the data is shown and page
                            // becomes 4. The next load-more asks for page 4; since 4 > 3 the else
                            // branch runs, and because hasData is true, noMoreData is called with
                            // the content still visible. If the first page already exceeds
                            // last_page (e.g. last_page 0), hasData stays false and the empty view
                            // is shown.
                            if (incomeBean.last_page >= page) {
                                hasData = true
                                ++page
                                when (loadType) {
                                    0 -> view.setNewData(incomeBean.data as MutableList<*>)
                                    1 -> view.addData(incomeBean.data as MutableList<*>)
                                }
                                view.showContentView(true)
                                view.showErrorView(false)
                                view.showEmptyView(false)
                            } else {
                                when (hasData) {
                                    true -> {
                                        view.showContentView(true)
                                        view.showErrorView(false)
                                        view.showEmptyView(false)
                                        view.noMoreData()
                                    }
                                    else -> {
                                        view.showEmptyView(true)
                                        view.showErrorView(false)
                                        view.showContentView(false)
                                    }
                                }
                            }
                        } else {
                            // A rejected response code is handled the same way as a network
                            // failure.
                            showLoadMoreState()
                        }
                    }

                    override fun onFailure(call: ApiCall<String>, t: Throwable) {
                        showLoadMoreState()
                    }
                })
    }

    /**
     * If a page is already shown, the content stays and only the load-more is marked failed.
     * Otherwise the error view replaces the content. page is not advanced, so a retry requests the
     * same page.
     */
    private fun showLoadMoreState() {
        if (!isViewAttached()) return
        view.showLoadingView(false)
        view.onLoadMoreComplete()
        if (hasData) {
            view.showContentView(true)
            view.showErrorView(false)
            view.loadMoreFailed()
        } else {
            view.showContentView(false)
            view.showErrorView(true)
        }
    }
}
