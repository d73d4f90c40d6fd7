/*
 * Loads and saves a member's settings and replaces the member's avatar, reporting each outcome to
 * a MemberSettingView. The avatar change is a chain of three steps. compressImage shrinks the
 * chosen picture off the main thread, then uploadFile posts the compressed file as multipart form
 * data. updateAvatar then sends the server path from the upload result to the avatar endpoint.
 * Only when that last call succeeds are the cached avatar, an RxBus AvatarUrlEvent and the header
 * picture updated. Errors show the server's msg when it is present, and the network_error string
 * otherwise.
 */
package unnamed

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.MediaType
import android.annotation.SuppressLint
import com.blankj.utilcode.util.Utils
import com.dalsavia.R
import com.dalsavia.bean.MemberSettingBean
import com.dalsavia.bean.UploadBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import top.zibin.luban.Luban

/**
 * memberPresenter
 */
class MemberInfoPresenter : BasePresenter<MemberSettingView>(), MemberSettingContract {

    /**
     * The response data is parsed into a MemberSettingBean for setInfo. A rejected code or a
     * failed call only produces a toast.
     */
    override fun loadMemberSetting() {
        if (!isViewAttached()) return
        ApiManager.getInstance().getMemberForSetting()
                .enqueue(object : ApiCallback<String> {
                    override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                        if (!isViewAttached()) return
                        val apiResponse = parseResponse(response)
                        if (handleResponseCode(view.context, apiResponse.code, response)) {
                            val data: MemberSettingBean = GsonUtils.fromJson(apiResponse.data as String, MemberSettingBean::class.java)
                            view.setInfo(data)
                        } else {
                            // StringUtils.isEmpty also catches a null msg, and the !! in the else
                            // branch relies on that check.
                            if (StringUtils.isEmpty(apiResponse.msg)) {
                                view.showToast(Utils.getApp().getString(R.string.network_error))
                            } else {
                                view.showToast(apiResponse.msg!!)
                            }
                        }
                    }

                    override fun onFailure(call: ApiCall<String>, t: Throwable) {
                        if (!isViewAttached()) return
                        view.showToast(Utils.getApp().getString(R.string.network_error))
                    }
                })
    }

    /**
     * map goes to saveMemberForSetting unchanged. The loading dialog is dismissed here only on the
     * error paths. On success the outcome goes through showResult(0, …), and saveSuccess follows
     * after a task scheduled on DelayTaskManager.
     */
    override fun submitInfo(map: MutableMap<String, Any>) {
        if (!isViewAttached()) return
        view.showLoading(true, "提交中...")
        ApiManager.getInstance().saveMemberForSetting(map)
                .enqueue(object : ApiCallback<String> {
                    override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                        if (!isViewAttached()) return
                        val apiResponse = parseResponse(response)
                        if (handleResponseCode(view.context, apiResponse.code, response)) {
                            view.showResult(0, apiResponse.msg!!)
                            DelayTaskManager.getInstance()
                                    .schedule(1, object : DelayTaskManager.DelayTaskCallback {
                                        override fun execute() {
                                            // The view may detach while the task waits, so
                                            // attachment is checked again. cancel is called on the
                                            // shared DelayTaskManager either way.
                                            if (isViewAttached()) view.saveSuccess()
                                            DelayTaskManager.getInstance().cancel()
                                        }
                                    })
                        } else {
                            view.showLoading(false, "")
                            if (StringUtils.isEmpty(apiResponse.msg)) {
                                view.showToast(Utils.getApp().getString(R.string.network_error))
                            } else {
                                view.showToast(apiResponse.msg!!)
                            }
                        }
                    }

                    override fun onFailure(call: ApiCall<String>, t: Throwable) {
                        if (!isViewAttached()) return
                        view.showLoading(false, "")
                        view.showToast(Utils.getApp().getString(R.string.network_error))
                    }
                })
    }

    @SuppressLint("CheckResult")
    override fun compressImage(localPath: String) {
        // The path is emitted on the io scheduler and compressed there by Luban. The resulting
        // files are delivered on the main thread to uploadFile, and any exception in the chain
        // goes to the error consumer.
        Observable.just(localPath)
                .subscribeOn(Schedulers.io())
                .map(object : Function<String, MutableList<File>> {
                    override fun apply(path: String): MutableList<File> {
                        return Luban.with(view.context)
                                .load(localPath)
                                .ignoreBy(2048)
                                .setTargetDir(GalleryHelper.getTargetDir())
                                .get()
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<MutableList<File>> {
                    override fun accept(strings: MutableList<File>) {
                        // Only the first file is uploaded, which matches the single path passed to
                        // load.
                        uploadFile(strings[0].absolutePath)
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        // A picture that cannot be read or compressed is reported, not uploaded.
                        if (isViewAttached()) view.showToast("图片处理失败")
                    }
                })
    }

    /**
     * The form carries the stored token plus the file under the FileName[] field. Only the built
     * parts, not the whole body, are handed to uploadPictures.
     */
    private fun uploadFile(filePath: String) {
        if (!isViewAttached()) return
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        builder.addFormDataPart("token", SpUtils.getString("token"))
        val file = File(filePath)
        builder.addFormDataPart("FileName[]", file.name, RequestBody.create(MediaType.parse("multipart/form-data"), file))
        val parts = builder.build().parts()
        view.showLoading(true, "修改中...")
        ApiManager.getInstance().uploadPictures(parts)
                .enqueue(object : ApiCallback<String> {
                    override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                        if (!isViewAttached()) return
                        val apiResponse = parseResponse(response)
                        if (handleResponseCode(view.context, apiResponse.code, response)) {
                            val uploadBean = GsonUtils.fromJson(apiResponse.data as String, UploadBean::class.java)
                            // The first path and the first url are taken from the upload result.
                            // path goes to the avatar endpoint, url goes to the cache and event,
                            // and filePath (the compressed local file) is what setHeaderView
                            // finally shows.
                            updateAvatar(uploadBean.path[0], uploadBean.url[0], filePath)
                        } else {
                            if (StringUtils.isEmpty(apiResponse.msg)) {
                                view.showResult(1, Utils.getApp().getString(R.string.network_error))
                            } else {
                                view.showResult(1, apiResponse.msg!!)
                            }
                        }
                    }

                    override fun onFailure(call: ApiCall<String>, t: Throwable) {
                        if (!isViewAttached()) return
                        view.showResult(1, Utils.getApp().getString(R.string.network_error))
                    }
                })
    }

    /**
     * Makes the uploaded picture the member's avatar. Until this call returns an accepted code,
     * the cache, the event bus and the header keep the old avatar, even though the file is already
     * uploaded.
     */
    private fun updateAvatar(path: String, url: String, localPath: String) {
        ApiManager.getInstance().editAvatar(path)
                .enqueue(object : ApiCallback<String> {
                    override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                        if (!isViewAttached()) return
                        val apiResponse = parseResponse(response)
                        if (handleResponseCode(view.context, apiResponse.code, response)) {
                            UserCache.updateAvatar(url)
                            RxBus.getDefault().post(AvatarUrlEvent(url))
                            view.showResult(0, apiResponse.msg!!)
                            DelayTaskManager.getInstance()
                                    .schedule(1, object : DelayTaskManager.DelayTaskCallback {
                                        override fun execute() {
                                            // The header is rechecked for attachment after the
                                            // delay and shows the local compressed file rather
                                            // than downloading url.
                                            if (isViewAttached()) view.setHeaderView(localPath)
                                            DelayTaskManager.getInstance().cancel()
                                        }
                                    })
                        } else {
                            if (StringUtils.isEmpty(apiResponse.msg)) {
                                view.showResult(1, Utils.getApp().getString(R.string.network_error))
                            } else {
                                view.showResult(1, apiResponse.msg!!)
                            }
                        }
                    }

                    override fun onFailure(call: ApiCall<String>, t: Throwable) {
                        if (!isViewAttached()) return
                        view.showResult(1, Utils.getApp().getString(R.string.network_error))
                    }
                })
    }
}
