/*
 * Fetches version configuration and acts on the raw response code rather than on
 * handleResponseCode. Code 200 caches the api version and the file domain in SpUtils. Code 500
 * caches only the version and asks UpdateView to show an update. Other codes and network failures
 * are ignored without any message.
 */
package unnamed

import com.google.gson.Gson
import com.dalsavia.bean.MainConfig

class VersionPresenter : BasePresenter<UpdateView>(), VersionPresenting {

    override fun loadVersion() {
        // The view is checked only inside the callback, so the request is sent even when no view
        // is attached.
        ApiManager.getInstance().getVersion(1, "android", "1.1.0").enqueue(object : ApiCallback<String> {
            override fun onResponse(call: ApiCall<String>, response: ApiResponse<String>) {
                if (!isViewAttached()) return

                val bean = parseResponse(response)
                when(bean.code){
                    200 -> {
                        val mainConfig = Gson().fromJson(bean.data as String, MainConfig::class.java)
                        SpUtils.put("version", mainConfig.api_version)
                        SpUtils.put("pic_prefix", mainConfig.file_domain)
                    }
                    500 -> {
                        val mainConfig = Gson().fromJson(bean.data as String, MainConfig::class.java)
                        SpUtils.put("version", mainConfig.api_version)
                        view.showUpdate(mainConfig)
                    }
                }
            }

            override fun onFailure(call: ApiCall<String>, t: Throwable) {
                //NO OP
            }
        })
    }
}
