/*
 * Callbacks a presenter uses to drive a charge screen, from loading state and messages to charge
 * and service data.
 */
package unnamed

import com.dalsavia.bean.ChargeBean
import com.dalsavia.bean.ServiceBean

interface ChargeViewContract: PagedListView {
    fun showLoading(isShow:Boolean,msg:String)
    fun showToast(msg:String)
    fun showResult(code:Int,msg:String)
    fun setData(data:ChargeBean)
    fun chargeSuccess()
    fun setService(data: ServiceBean)
}
