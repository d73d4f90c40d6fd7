/*
 * Loads the member level list from the server and passes it to the attached view. loadMemberLevels
 * shows loading and enqueues the request. Its callback hides loading, then either parses the
 * response data into MemberLevelBean objects or shows a toast. Both callbacks return early if the
 * view has detached.
 */
package unnamed

import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.blankj.utilcode.util.Utils
import com.dalsavia.R
import com.dalsavia.bean.MemberLevelBean

class MemberLevelPresenter : BasePresenter<MemberLevelView>(), MemberLevelContract {
    /**
     * 获取会员等级
     */
    override fun loadMemberLevels() {
        if (!isViewAttached()) {
            return
        }
        view.showLoading()
        ApiManager.getInstance().getMemberLevel().enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) {
                    return
                }
                view.hideLoading()
                view.showToast(Utils.getApp().getString(R.string.network_error))
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) {
                    return
                }
                view.hideLoading()
                //请求处理,输出结果
                val info = parseResponse(response)
                if (handleResponseCode(view.context, info.code, response)) {
                    // info.data is cast to String and parsed with the MemberLevelListType token,
                    // so Gson keeps the list's element type.
                    val memberLevels = Gson().fromJson<MutableList<MemberLevelBean>>(
                        info.data as String,
                        MemberLevelListType().type
                    )
                    view.setLevel(memberLevels)
                }else{
                    // Falls back to the generic network error text when the server sends no
                    // message.
                    if (StringUtils.isEmpty(info.msg)) {
                        view.showToast(Utils.getApp().getString(R.string.network_error))
                    } else {
                        view.showToast(info.msg!!)
                    }
                }
            }
        })
    }
}
