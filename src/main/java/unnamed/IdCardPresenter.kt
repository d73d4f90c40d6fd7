/*
 * Loads and submits member identity-card verification, reporting each outcome to the attached
 * IdCardInfoView. loadIdCard fetches the existing record and hands the parsed IdCardBean to the
 * view. Submission is a chain: uploadPictures sends the picture at imageIndex, replaces that local
 * path in the list with the returned server path, advances imageIndex and calls itself until three
 * pictures are done, then submitIdCard posts the name, number and three paths. imageIndex is state
 * shared across the whole chain; the chain only moves it forward, and setImageIndex is the only
 * way to move it back.
 */
package unnamed

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.MediaType
import com.blankj.utilcode.util.Utils
import com.dalsavia.R
import com.dalsavia.bean.IdCardBean
import com.dalsavia.bean.UploadBean
import java.io.File

class IdCardPresenter : BasePresenter<IdCardInfoView>(), IdCardContract {

    /**
     * Position in the picture list of the next file to upload; uploadPictures advances it by one
     * after each successful upload, from 0 up to 3.
     */
    private var imageIndex = 0
    /**
     * 加载会员认证信息
     */
    override fun loadIdCard() {
        if (!isViewAttached()) {
            return
        }
        view.showLoading(true, "")
        ApiManager.getInstance().getMemberIdCard(1).enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) {
                    return
                }
                view.showLoading(false, "")
                getView().showToast(Utils.getApp().getString(R.string.network_error))
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) {
                    return
                }
                view.showLoading(false, "")
                val info = parseResponse(response)
                // handleResponseCode decides success from the parsed code; on success data is a
                // JSON string turned into IdCardBean, otherwise the server message is shown, or
                // the generic network error when that message is empty.
                if (handleResponseCode(getView().context, info.code, response)) {
                    view.setInfo(GsonUtils.fromJson(info.data as String, IdCardBean::class.java))
                } else {
                    if (StringUtils.isEmpty(info.msg)) {
                        view.showToast(Utils.getApp().getString(R.string.network_error))
                    } else {
                        view.showToast(info.msg!!)
                    }
                }
            }
        })
    }

    fun getImageIndex(): Int {
        return imageIndex
    }

    /**
     * Sets where the next uploadPictures call starts; the upload chain reads and advances this
     * same value.
     */
    fun setImageIndex(imageIndex: Int) {
        this.imageIndex = imageIndex
    }

    /**
     * 提交认证信息
     */
    private fun submitIdCard(name: String, number: String, picPaths: MutableList<String>) {
        // picPaths must hold at least three entries, which by now are server paths written by
        // uploadPictures; fewer throws IndexOutOfBoundsException.
        val params = LinkedHashMap<String, Any>()

        params["realname"] = name
        params["idnumber"] = number
        params["id_card_picture1"] = picPaths[0]
        params["id_card_picture2"] = picPaths[1]
        params["id_card_picture3"] = picPaths[2]
        params["type"] = 2
        ApiManager.getInstance().submitMemberIdCard(params).enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) {
                    return
                }
                // Across this submit path showResult gets code 1 for failure and 0 for success.
                getView().showResult(1, Utils.getApp().getString(R.string.network_error))
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) {
                    return
                }
                val info = parseResponse(response)
                if (handleResponseCode(getView().context, info.code, response)) {
                    getView().showResult(0, info.msg!!)
                } else {
                    if (StringUtils.isEmpty(info.msg)) {
                        getView().showResult(1, Utils.getApp().getString(R.string.network_error))
                    } else {
                        getView().showResult(1, info.msg!!)
                    }
                }
            }
        })
    }

    /**
     * Uploads one picture per call, the one at imageIndex, and on success recurses for the next;
     * list is changed in place. Example: imageIndex 0 and three local paths give three uploads in
     * sequence, list ends holding three server paths, imageIndex ends at 3, and submitIdCard runs
     * once.
     */
    override fun uploadPictures(name: String, number: String, list: MutableList<String>) {

        if (!isViewAttached()) {
            return
        }
        view.showLoading(true, "提交中...")
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        // Every upload carries the stored token as a plain form field alongside the file.
        builder.addFormDataPart("token", SpUtils.getString("token"))

        // list[imageIndex] must still be a readable local file path at this point.
        val file = File(list[imageIndex])
        val body = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        builder.addFormDataPart("FileName[]", file.name, body)

        // Only the built parts are passed on, so the token and file go as separate multipart
        // parts.
        val parts = builder.build().parts()

        ApiManager.getInstance().uploadPictures(parts).enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) {
                    return
                }
                getView().showResult(1, Utils.getApp().getString(R.string.network_error))
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                // 请求处理,输出结果
                val info = parseResponse(response)
                if (handleResponseCode(getView().context, info.code, response)) {
                    val bean = GsonUtils.fromJson(info.data as String, UploadBean::class.java)
                    // Only the first returned path is used, since each request carries one file.
                    val url = bean.path[0]
                    list[imageIndex] = url
                    imageIndex++
                    if (imageIndex < 3) {
                        uploadPictures(name, number, list)
                    } else {
                        submitIdCard(name, number, list)
                    }
                } else {
                    if (StringUtils.isEmpty(info.msg)) {
                        getView().showResult(1, Utils.getApp().getString(R.string.network_error))
                    } else {
                        getView().showResult(1, info.msg!!)
                    }
                }
            }
        })

    }
}
