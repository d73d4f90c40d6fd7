/*
 * Holds the view a presenter drives and shared helpers for reading server replies. attachView must
 * run before getView or view, which throw otherwise. isViewAttached reads the weak reference, so
 * it turns false after detachView, and subclasses check it before touching the view. parseResponse
 * splits a JSON body into code, msg and data. handleResponseCode then decides success and shows a
 * login-expired dialog or an update dialog, whose buttons act through the DataLoader listeners at
 * the end.
 */
package unnamed

import android.content.Context
import com.dalsavia.base.BaseActivity
import com.dalsavia.bean.MainConfig
import com.dalsavia.bean.ResultInfo
import com.dalsavia.ui.activity.LoginAct
import com.google.gson.Gson
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

abstract class BasePresenter<V : ContextProvider> : PresenterContract {

    private var viewRef: WeakReference<V>? = null
    /**
     * getView returns this field, not the weak reference.
     */
    private var strongView: V? = null
    /**
     * Created on the first 403 and reused, so repeated 403 replies reuse one login dialog.
     */
    private var dialog: MessageDialog? = null

    fun attachView(view: V) {
        this.viewRef = WeakReference(view)
        this.strongView = viewRef!!.get()
    }
    /**
     * Throws NullPointerException if attachView was never called.
     */
    fun getView(): V = strongView!!
    fun isViewAttached(): Boolean = viewRef?.get() != null

    // The property form of getView() that most presenters use.
    val view: V
        /**
         * A Kotlin property named view would compile to a getter getView(), clashing with the
         * function above; the JvmName gives it a distinct JVM name.
         */
        @JvmName("viewProperty") get() = getView()

    fun detachView() {
        if (isViewAttached()) {
            viewRef?.clear()
            viewRef = null
        }
    }

    /**
     * Returns true only for 200. 403 opens the login dialog and 500 opens an update dialog; both
     * return false. Any other code, such as the -1 parseResponse sets for a null body, returns
     * false with no UI.
     */
    fun handleResponseCode(context: Context, code: Int, response: ApiResponse<out String?>): Boolean {
        var status = false
        when(code){
            200-> status = true
            403-> showLoginExpiredDialog(context)
            500-> {
                // For 500 the body must be non-null JSON whose "data" text holds a MainConfig
                // object.
                val optString = JSONObject(response.body()!!).optString("data")
                val config = Gson().fromJson(optString, MainConfig::class.java)
                showUpdateDialog(context, config.android_content, config.android_url, config.must_update)
            }
        }
        return status
    }

    /**
     * A null body gives code -1. Malformed JSON leaves ResultInfo as constructed. data is always
     * stored as text, so callers cast it to String and decode it again.
     */
    fun parseResponse(response: ApiResponse<out String?>): ResultInfo<*> {
        val resultInfo = ResultInfo<String>()
        if (response.body() == null) {
            resultInfo.code = -1
            return resultInfo
        }
        try {
            val jsonObject = JSONObject(response.body()!!)
            resultInfo.code = jsonObject.optInt("code")
            resultInfo.msg = jsonObject.optString("msg")
            resultInfo.data = jsonObject.optString("data")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return resultInfo
    }

    private fun showLoginExpiredDialog(context: Context){
        if (dialog==null){
            val builder = MessageDialog.Builder(context)
            builder.setTitle("提示")
            builder.setContent("您的登录信息已失效，请重新登录")
            builder.setConfirmText("确定")
            builder.setListener(LogoutDialogListener())
            dialog = builder.build()
        }
        if (!dialog!!.isShowing()) dialog!!.showPopupWindow()
        // Neither an outside tap nor back dismisses it, so the user must press confirm.
        dialog!!.setOutSideDismiss(false)
        dialog!!.setBackPressEnable(false)
    }

    fun showUpdateDialog(context: Context, content: String, url: String, mustUpdate: Boolean) {
        val builder = UpdateDialog.Builder(context)
        builder.setTitle("更新提示")
        builder.setContent(content)
        builder.setConfirmText("更新")
        builder.setListener(UpdateDialogListener(mustUpdate, context, url))
        val pop = builder.build()
        if (!pop.isShowing()) pop.showPopupWindow()
        // An outside tap closes the update dialog only when the update is optional.
        pop.setOutSideDismiss(!mustUpdate)
    }

    private class LogoutDialogListener : DataLoader {
        /**
         * Ignores the button number: any press logs out and opens LoginAct.
         */
        override fun loadData(number: Int) {
            UserCache.logout()
            ActivityRouter.start(LoginAct::class.java)
        }
    }

    private class UpdateDialogListener(
        private val mustUpdate: Boolean,
        private val context: Context,
        private val url: String
    ) : DataLoader {
        /**
         * 0 with mustUpdate finishes every activity and kills the process; 0 otherwise does
         * nothing. 1 needs the context to be a BaseActivity, or the cast throws
         * ClassCastException.
         */
        override fun loadData(number: Int) {
            when(number){
                0 -> if (mustUpdate) {
                    ActivityRouter.finishAllActivities()
                    android.os.Process.killProcess(android.os.Process.myPid())
                }
                1 -> (context as BaseActivity).showDownloadDialog(url)
            }
        }
    }
}
