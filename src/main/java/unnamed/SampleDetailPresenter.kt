/*
 * Loads one sample's details and submits its return shipment, reporting progress and results to a
 * SampleDetailView. loadDetail parses the response into a SampleDetailBean for setInfo, or
 * otherwise shows the server message as a toast. submitBackExpress calls completeTask with status
 * 7 and any supplied back-express fields. When the call is accepted, it reports result 0, posts
 * refresh events and calls backSuccess from a callback scheduled with 1; failures report result 1.
 */
package unnamed

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.dalsavia.R
import com.dalsavia.bean.SampleDetailBean

class SampleDetailPresenter : BasePresenter<SampleDetailView>(), SampleDetailContract {

    override fun loadDetail(id: Int) {
        if (!isViewAttached()) return
        getView().showLoading(true, "")
        ApiManager.getInstance().getBackSampleInfo(id).enqueue(object : ApiCallback<String> {
            // Transport failures hide the loading indicator and show the generic network error
            // toast.
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) return
                getView().showLoading(false, "")
                getView().showToast(Utils.getApp().getString(R.string.network_error))
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) return
                getView().showLoading(false, "")
                val info = parseResponse(response)
                if (handleResponseCode(getView().context, info.code, response)) {
                    getView().setInfo(
                        GsonUtils.fromJson(
                            info.data as String,
                            SampleDetailBean::class.java
                        )
                    )
                } else {
                    // When the response code is rejected and msg is empty, the generic
                    // network_error string is shown instead.
                    if (StringUtils.isEmpty(info.msg)) {
                        getView().showToast(Utils.getApp().getString(R.string.network_error))
                    } else {
                        getView().showToast(info.msg!!)
                    }
                }
            }
        })
    }

    override fun submitBackExpress(
        id: Int,
        backExpressId: Int,
        back_express_number: String
    ) {
        if (!isViewAttached()) return
        getView().showLoading(true, "")
        // Status is always 7 for this submission, and the optional keys below are added only when
        // supplied.
        val map = mutableMapOf<String, Any>(
            "id" to id,
            "status" to 7
        )
        // -1 marks no back express id, so the key is omitted. For example, id 5 with -1 and an
        // empty number sends only id=5 and status=7.
        if (backExpressId != -1) {
            map["back_express_id"] = backExpressId
        }
        if (!StringUtils.isEmpty(back_express_number)) {
            map["back_express_number"] = back_express_number
        }
        ApiManager.getInstance().completeTask(map).enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) return
                getView().showResult(1, Utils.getApp().getString(R.string.network_error))
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) return
                // A non-successful HTTP status skips parsing entirely and reports the network
                // error as result 1.
                if (response.isSuccessful) {
                    val info = parseResponse(response)
                    if (handleResponseCode(getView().context, info.code, response)) {
                        getView().showResult(0, info.msg!!)
                        // The sample list and the task detail reload after the change.
                        RxBus.getDefault().post(RefreshEvent())
                        RxBus.getDefault().post(TaskRefreshEvent())
                        // The callback checks attachment again because the view may be gone by the
                        // time it runs, then calls cancel on the shared DelayTaskManager instance.
                        DelayTaskManager.getInstance()
                            .schedule(1, object : DelayTaskManager.DelayTaskCallback {
                                override fun execute() {
                                    if (isViewAttached()) getView().backSuccess()
                                    DelayTaskManager.getInstance().cancel()
                                }
                            })
                    } else {
                        if (StringUtils.isEmpty(info.msg)) {
                            getView().showResult(
                                1,
                                Utils.getApp().getString(R.string.network_error)
                            )
                        } else {
                            getView().showResult(1, info.msg!!)
                        }
                    }
                } else {
                    if (!isViewAttached()) return
                    getView().showResult(1, Utils.getApp().getString(R.string.network_error))
                }
            }
        })
    }
}
