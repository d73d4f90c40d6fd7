/*
 * A view contract that extends LoadMoreListView and receives a mutable list of income type beans.
 */
package unnamed

import com.dalsavia.bean.IncomeTypeBean

interface IncomeTypeView : LoadMoreListView {

    fun setType(types: MutableList<IncomeTypeBean>)
}
