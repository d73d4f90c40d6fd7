/*
 * View contract that VersionPresenter hands a MainConfig to when the response code is 500.
 */
package unnamed

import com.dalsavia.bean.MainConfig

interface UpdateView : PagedListView {

    fun showUpdate(config: MainConfig)
}
