/*
 * Loads three pieces of member-screen data, namely banners, service details and member info. Each
 * comes from an independent asynchronous request whose JSON string response is parsed with Gson.
 * Every callback returns early if the view has detached. It then shows the parsed data on success,
 * the server message if one is present, or the generic network error text otherwise. Only
 * loadMemberInfo drives the loading indicator, turning it on before the request and off in both
 * callbacks. loadBanners and loadService start their requests without first checking that a view
 * is attached.
 */
package unnamed

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.blankj.utilcode.util.Utils
import com.dalsavia.R
import com.dalsavia.bean.MemberInfoBean
import com.dalsavia.bean.MemberBannerBean
import com.dalsavia.bean.ServiceBean

class MemberPresenter : BasePresenter<MemberView>(), MemberContract {

    override fun loadBanners() {

        ApiManager.getInstance().getBannerForMember().enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) return
                view.showToast(Utils.getApp().getString(R.string.network_error))
            }

            override fun onResponse(call: ApiCall<String>, httpResponse: ApiResponse<String>) {
                if (!isViewAttached()) return
                val response = parseResponse(httpResponse)
                if (handleResponseCode(view.context, response.code, httpResponse)) {
                    // The data is a JSON array string. MemberBannerListType supplies the element
                    // type so Gson builds MemberBannerBean objects rather than untyped maps.
                    val data: List<MemberBannerBean> = Gson().fromJson<List<MemberBannerBean>>(
                        response.data as String,
                        MemberBannerListType().type
                    )
                    // The parsed list is copied into a new mutable list before it reaches the
                    // view.
                    view.showBanners(data.toMutableList())

                } else if (!StringUtils.isEmpty(response.msg)) {
                    view.showToast(response.msg!!)
                } else {
                    view.showToast(Utils.getApp().getString(R.string.network_error))
                }
            }
        })
    }

    override fun loadService() {

        ApiManager.getInstance().getCustomer().enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) return
                view.showToast(Utils.getApp().getString(R.string.network_error))
            }

            override fun onResponse(call: ApiCall<String>, httpResponse: ApiResponse<String>) {
                if (!isViewAttached()) return
                val response = parseResponse(httpResponse)
                if (handleResponseCode(view.context, response.code, httpResponse)) {
                    // Service data is a single JSON object mapped to ServiceBean. The cast to
                    // String throws if a successful response carries no data.
                    val data: ServiceBean = GsonUtils.fromJson(response.data as String, ServiceBean::class.java)
                    view.setService(data)

                } else if (!StringUtils.isEmpty(response.msg)) {
                    view.showToast(response.msg!!)
                } else {
                    view.showToast(Utils.getApp().getString(R.string.network_error))
                }
            }
        })
    }

    override fun loadMemberInfo() {
        if (!isViewAttached()) return
        view.showLoading(true)
        ApiManager.getInstance().getMemberInfo().enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) return
                view.showLoading(false)
                view.showToast(Utils.getApp().getString(R.string.network_error))
            }

            override fun onResponse(call: ApiCall<String>, httpResponse: ApiResponse<String>) {
                if (!isViewAttached()) return
                view.showLoading(false)
                val response = parseResponse(httpResponse)
                if (handleResponseCode(view.context, response.code, httpResponse)) {
                    val data: MemberInfoBean =
                        GsonUtils.fromJson(response.data as String, MemberInfoBean::class.java)
                    view.showMemberInfo(data)

                } else if (!StringUtils.isEmpty(response.msg)) {
                    view.showToast(response.msg!!)
                } else {
                    view.showToast(Utils.getApp().getString(R.string.network_error))
                }
            }
        })
    }
}
