/*
 * Submits a task's "show": it loads the task details and confirmation data into a TaskConfirmView,
 * then uploads the user's media and posts the finished show. Submission runs as a chain.
 * submitWithVideo may first compress the last .mp4 on a background thread. uploadImages then sends
 * the local files, and uploadVideo sends a local video thumb. postShow finally sends the server
 * paths to completeTask. Results go back through showLoading, showToast and showResult, with 0 for
 * success and 1 for failure. The list helpers build the positional lists that the upload chain
 * expects.
 */
package unnamed

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.MediaType
import android.media.MediaMetadataRetriever
import android.text.TextUtils
import com.blankj.utilcode.util.Utils
import com.dalsavia.R
import com.dalsavia.bean.MultipleItem
import com.dalsavia.bean.ResultInfo
import com.dalsavia.bean.ShowDetailBean
import com.dalsavia.bean.TaskConfirmBean
import com.dalsavia.bean.UploadBean
import java.io.File

class ShowUploadPresenter : BasePresenter<TaskConfirmView>(), ShowUploadContract {
    /**
     * Fetches the task info for id and hands the decoded ShowDetailBean to the view. Any failure
     * is shown as a toast: the server's msg when it has one, otherwise the generic network error.
     */
    override fun loadShowDetail(id: Int) {
        // Every entry point and callback returns early once the view is detached, so the view is
        // not used after the screen is gone.
        if (!isViewAttached()) return
        getView().showLoading(true, "正在加载...")
        ApiManager.getInstance().getTaskInfo(id).enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) return
                getView().showLoading(false, "")
                getView().showToast(Utils.getApp().getString(R.string.network_error))
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) return
                getView().showLoading(false, "")
                val result: ResultInfo<*> = parseResponse(response)
                // handleResponseCode decides success. On success, result.data must hold the bean
                // as a JSON string, which is decoded a second time with Gson.
                if (handleResponseCode(getView().context, result.code, response)) {
                    val dataStr = result.data as String
                    val data: ShowDetailBean = GsonUtils.fromJson<ShowDetailBean>(dataStr, ShowDetailBean::class.java)
                    getView().setData(data)
                } else if (StringUtils.isEmpty(result.msg)) getView().showToast(Utils.getApp().getString(R.string.network_error)) else getView().showToast(result.msg!!)
            }
        })
    }

    /**
     * pathList holds local files to upload and totalList holds every media entry, local first. A
     * video is compressed before the upload chain starts. Without one, uploadImages is called
     * directly on the calling thread. The multipart builder already carries the token, and the
     * file parts are appended to it later.
     */
    override fun submitWithVideo(id: Int, pathList: MutableList<String>, totalList: MutableList<String>, videoThumb: String) {
        if (!isViewAttached()) return
        getView().showLoading(true, "提交中...")
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        builder.addFormDataPart("token", SpUtils.getString("token"))
        var videoFile = ""
        var videoIndex = -1
        run {
            var i = 0
            // The scan does not stop at a match, so if several .mp4 files are present only the
            // last one is compressed.
            while (i < pathList.size) {
                if (pathList.get(i).endsWith(".mp4") || pathList.get(i).endsWith(".MP4")) {
                    videoFile = pathList.get(i)
                    videoIndex = i
                }
                ++i
            }
        }
        if (!StringUtils.isEmpty(videoFile)) {
            val tempFinalVideoFile = videoFile
            val tempIndex = videoIndex
            // Metadata reading and compression run on a new thread. The upload chain then
            // continues from that thread, and its requests are enqueued asynchronously from there.
            val t = Thread(object : Runnable {
                override fun run() {
                    val outputPath = (GalleryHelper.rootDir + File.separator + GalleryHelper.subDir + File.separator + GalleryHelper.formatTime("yyyyMMdd_kkmmss") + ".mp4")
                    val metadataRetriever = MediaMetadataRetriever()
                    metadataRetriever.setDataSource(tempFinalVideoFile)
                    val widthText = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                    val heightText = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                    metadataRetriever.release()
                    // Without a width and height there is nothing to scale by: the video goes up as it is.
                    if (widthText == null || heightText == null) {
                        uploadImages(builder, id, pathList, totalList, videoThumb)
                        return
                    }
                    val sourceWidth: Int = Integer.valueOf(widthText)
                    val sourceHeight: Int = Integer.valueOf(heightText)
                    // Example: a 1920x1080 source gives 960x540 output. The bitrate is then
                    // (960/2)*(540/2)*10 = 480*270*10 = 1,296,000.
                    val scaledWidth = sourceWidth / 2
                    val scaledHeight = sourceHeight / 2
                    val bitrate = scaledWidth / 2 * (scaledHeight / 2) * 10
                    // Compress the video to half its size before uploading
                    val compressor = VideoCompressor.with(getView().context)
                    compressor.setInput(tempFinalVideoFile)
                    compressor.setOutput(outputPath)
                    compressor.setWidth(scaledWidth)
                    compressor.setHeight(scaledHeight)
                    compressor.setBitrate(bitrate)
                    compressor.setQuality(0)
                    compressor.setTimeout(15000)
                    compressor.compress()
                    // The compressed file replaces the original at the same index, so uploadImages
                    // sends the smaller file in its place.
                    pathList.set(tempIndex, outputPath)
                    uploadImages(builder, id, pathList, totalList, videoThumb)
                }
            })
            t.start()
        } else uploadImages(builder, id, pathList, totalList, videoThumb)
    }

    /**
     * Same flow as loadShowDetail, but it calls confirmTask and passes a TaskConfirmBean to
     * setConfirmData.
     */
    override fun loadTaskConfirm(id: Int) {
        if (!isViewAttached()) return
        getView().showLoading(true, "")
        ApiManager.getInstance().confirmTask(id).enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) return
                getView().showLoading(false, "")
                getView().showToast(Utils.getApp().getString(R.string.network_error))
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) return
                getView().showLoading(false, "")
                val result: ResultInfo<*> = parseResponse(response)
                if (handleResponseCode(getView().context, result.code, response)) {
                    val dataStr = result.data as String
                    val data: TaskConfirmBean = GsonUtils.fromJson<TaskConfirmBean>(dataStr, TaskConfirmBean::class.java)
                    getView().setConfirmData(data)
                } else if (StringUtils.isEmpty(result.msg)) getView().showToast(Utils.getApp().getString(R.string.network_error)) else getView().showToast(result.msg!!)
            }
        })
    }

    /**
     * Local paths come first and remote URLs after them. This order matters because uploadImages
     * overwrites the leading entries of this list, by index, with the server paths of the uploaded
     * files.
     */
    fun collectAllMedia(list: List<MultipleItem>): MutableList<String> {
        val mediaList: MutableList<String> = ArrayList()
        mediaList.addAll(collectPaths(list))
        mediaList.addAll(getAllMediaUrls(list))
        return mediaList
    }

    /**
     * Returns the first non-empty cover in list order, or an empty string when no item has one.
     */
    fun getFirstCover(list: List<MultipleItem>): String {
        for (bean in list) {
            if (!TextUtils.isEmpty(bean.cover)) {
                return bean.cover
            }
        }
        return ""
    }

    /**
     * Items with an empty path are skipped, so the result may be shorter than list.
     */
    fun collectPaths(list: List<MultipleItem>): MutableList<String> {
        val paths: MutableList<String> = ArrayList()
        for (bean in list) {
            if (!TextUtils.isEmpty(bean.path)) {
                paths.add(bean.path)
            }
        }
        return paths
    }

    /**
     * As with collectPaths, items with an empty url are left out.
     */
    fun getAllMediaUrls(list: List<MultipleItem>): List<String> {
        val urls: MutableList<String> = ArrayList()
        for (bean in list) {
            if (!TextUtils.isEmpty(bean.url)) {
                urls.add(bean.url)
            }
        }
        return urls
    }

    /**
     * Uploads the local files in myFileList in a single request. Their server paths are then
     * written over the first entries of fileNameList, and the chain moves on to the thumb upload
     * or straight to postShow.
     */
    private fun uploadImages(builder: MultipartBody.Builder, id: Int, myFileList: MutableList<String>, fileNameList: MutableList<String>, videoThumb: String) {
        // When there are no local files, no upload request is made and only the thumb decision is
        // left.
        if (myFileList.isEmpty()) {
            // A cover already on the server (a kept remote video's) is not uploaded again.
            if (!StringUtils.isEmpty(videoThumb) && !videoThumb.startsWith("http")) {
                val videoBuilder: MultipartBody.Builder = MultipartBody.Builder()
                videoBuilder.setType(MultipartBody.FORM)
                videoBuilder.addFormDataPart("token", SpUtils.getString("token"))
                uploadVideo(videoBuilder, id, fileNameList, videoThumb)
            } else postShow(id, fileNameList, videoThumb)
            return
        }
        for (i in myFileList.indices) {
            val imgFile: File = File(myFileList.get(i))
            val contentBody = RequestBody.create(MediaType.parse("multipart/form-data"), imgFile)
            // Each file goes under the same repeated "FileName[]" key, after the token part added
            // by the caller.
            builder.addFormDataPart("FileName[]", imgFile.name, contentBody)
        }
        ApiManager.getInstance().uploadPictures(builder.build().parts()).enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) return
                getView().showResult(1, Utils.getApp().getString(R.string.network_error))
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                val uploadResult: ResultInfo<*> = parseResponse(response)
                if (handleResponseCode(getView().context, uploadResult.code, response)) {
                    val data = uploadResult.data as String
                    val bean: UploadBean = Gson().fromJson(data, UploadBean::class.java)
                    val path = bean.path
                    // Returned paths are written from index 0 in order. This relies on
                    // fileNameList having at least as many entries as the server returns, with the
                    // local files placed first in it.
                    for (i in path.indices) {
                        fileNameList.set(i, path.get(i))
                    }
                    // A local videoThumb is itself uploaded as a file by uploadVideo. Its
                    // server path then reaches postShow as the thumb.
                    if (!StringUtils.isEmpty(videoThumb) && !videoThumb.startsWith("http")) {
                        val videoBuilder: MultipartBody.Builder = MultipartBody.Builder()
                        videoBuilder.setType(MultipartBody.FORM)
                        videoBuilder.addFormDataPart("token", SpUtils.getString("token"))
                        uploadVideo(videoBuilder, id, fileNameList, videoThumb)
                    } else postShow(id, fileNameList, videoThumb)
                } else if (StringUtils.isEmpty(uploadResult.msg)) getView().showResult(1, Utils.getApp().getString(R.string.network_error)) else getView().showResult(1, uploadResult.msg!!)
            }
        })
    }

    /**
     * Despite its parameter name, this uploads whatever single local file it is given; from
     * uploadImages that is the video thumb. Only the first returned server path is passed on to
     * postShow as the thumb.
     */
    private fun uploadVideo(builder: MultipartBody.Builder, id: Int, fileNameList: MutableList<String>, videoFile: String) {
        val imgFile: File = File(videoFile)
        val contentBody = RequestBody.create(MediaType.parse("multipart/form-data"), imgFile)
        builder.addFormDataPart("FileName[]", imgFile.name, contentBody)
        ApiManager.getInstance().uploadPictures(builder.build().parts()).enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) return
                getView().showResult(1, Utils.getApp().getString(R.string.network_error))
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                val uploadResult: ResultInfo<*> = parseResponse(response)
                if (handleResponseCode(getView().context, uploadResult.code, response)) {
                    val data = uploadResult.data as String
                    val bean: UploadBean = Gson().fromJson(data, UploadBean::class.java)
                    val path = bean.path
                    // One file was sent, so only the first entry of the response is read.
                    val videoPath = path.get(0)
                    postShow(id, fileNameList, videoPath)
                } else if (StringUtils.isEmpty(uploadResult.msg)) getView().showResult(1, Utils.getApp().getString(R.string.network_error)) else getView().showResult(1, uploadResult.msg!!)
            }
        })
    }

    /**
     * Builds the completeTask parameters from the final server paths and sends them. A
     * LinkedHashMap keeps the keys in insertion order.
     */
    private fun postShow(id: Int, mediaPaths: MutableList<String>, videoThumb: String) {
        val showParams: MutableMap<String, Any?> = LinkedHashMap<String, Any?>()
        showParams.put("id", id)
        val thumbUrls = ArrayList<String?>()
        var originVideo: String? = ""
        var i = 0
        while (i < mediaPaths.size) {
            // Only a lowercase ".mp4" suffix counts as the video here. If several match, the last
            // one wins, and every other entry is treated as an image.
            if (mediaPaths.get(i).endsWith(".mp4")) {
                originVideo = mediaPaths.get(i)
            } else {
                // Each entry is wrapped in quotes, so thumbUrls.toString() below yields a JSON-style
                // array, e.g. ["a.jpg", "b.jpg"].
                thumbUrls.add("\"" + mediaPaths.get(i) + "\"")
            }
            ++i
        }
        // status is always sent as 4, whatever the media.
        showParams.put("status", 4)
        // videos and videos_thumb are sent only when a video was found. A thumb without a video is
        // dropped, and with no images thumbs is sent as "[]".
        if (!StringUtils.isEmpty(originVideo)) {
            showParams.put("videos", originVideo)
            if (!StringUtils.isEmpty(videoThumb)) showParams.put("videos_thumb", videoThumb)
        }
        showParams.put("thumbs", thumbUrls.toString())
        ApiManager.getInstance().completeTask(showParams).enqueue(object : ApiCallback<String> {
            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                if (!isViewAttached()) return
                getView().showResult(1, Utils.getApp().getString(R.string.network_error))
            }

            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) return
                // Success needs both an HTTP success status and an accepted result code. Any
                // non-success HTTP status gives the generic network error.
                if (response.isSuccessful) {
                    val uploadResult: ResultInfo<*> = parseResponse(response)
                    if (handleResponseCode(getView().context, uploadResult.code, response)) {
                        // On success, a RefreshEvent is posted on RxBus and the server's message
                        // is shown with code 0. commitSuccess is then called later through
                        // DelayTaskManager.
                        RxBus.getDefault().post(RefreshEvent())
                        getView().showResult(0, uploadResult.msg!!)
                        // The delayed task checks that the view is still attached before calling
                        // commitSuccess, then cancels the manager's scheduled work.
                        DelayTaskManager.getInstance().schedule(1, object : DelayTaskManager.DelayTaskCallback {
                            override fun execute() {
                                if (isViewAttached()) getView().commitSuccess()
                                DelayTaskManager.getInstance().cancel()
                            }
                        })
                    } else if (StringUtils.isEmpty(uploadResult.msg)) getView().showResult(1, Utils.getApp().getString(R.string.network_error)) else getView().showResult(1, uploadResult.msg!!)
                } else getView().showResult(1, Utils.getApp().getString(R.string.network_error))
            }
        })
    }
}
