/*
 * Screen callbacks for loading, toasts, submission result codes and loaded identity-card data.
 */
package unnamed

import com.dalsavia.bean.IdCardBean

interface IdCardInfoView:PagedListView{
    fun showLoading(isShow:Boolean,msg:String)
    fun showToast(msg:String)
    fun setInfo(info:IdCardBean)
    fun showResult(code:Int,msg:String)
}
