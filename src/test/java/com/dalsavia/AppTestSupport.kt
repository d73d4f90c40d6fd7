package com.dalsavia

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.FileProvider
import com.dalsavia.ui.activity.LoginAct
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendStandIn
import unnamed.SpUtils
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/** What the job tests share: the backend stand-in on the app's base URL, and waiting for its replies. */
object AppTestSupport {
    /**
     * Started lazily on first use and then shared by every test in the JVM.
     */
    val server: BackendStandIn by lazy { BackendStandIn().start() }

    /**
     * Atomic, so no two calls share a number. The first call gives "13" + 900000001 =
     * "13900000001".
     */
    private val mobiles = AtomicInteger(900_000_000)

    /** A mobile number no test has used yet. */
    fun newMobile(): String = "13" + mobiles.incrementAndGet()

    /** A form POST to the stand-in, as the app's Retrofit client sends it. */
    fun post(path: String, vararg fields: Pair<String, Any>, token: String? = null): JsonObject {
        // Each call opens a fresh connection, and the token header is sent only when one is given.
        val c = URL(server.baseUrl + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        token?.let { c.setRequestProperty("token", it) }
        // Fields are joined as form data with values URL-encoded as UTF-8, e.g.
        // "type=1&mobile=13900000001".
        c.outputStream.use { out ->
            out.write(fields.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v.toString(), "UTF-8") }.toByteArray())
        }
        // For an error status, inputStream throws, so a failed call surfaces as an exception
        // rather than JSON.
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    }

    /** Registers [mobile] through the stand-in's own endpoints. */
    fun register(mobile: String, password: String = "secret1") {
        // The code must be requested first, because register sends the last code the server
        // recorded for this mobile.
        post("getSmsCode", "mobile" to mobile, "type" to 1)
        post("register", "oath_type" to 0, "mobile" to mobile, "password" to password,
            "code" to server.lastSmsCode(mobile)!!, "invitation_code" to "")
    }

    /** The logged-in user recharges [amount] and the operator approves it: one balance record. */
    fun topUp(amount: String) {
        val record = post("postRecharge", "credit2" to amount, "out_trade_no" to "T${System.nanoTime()}", "pay_method" to 1,
            token = SpUtils.getString("token"))
        // approveRecharge needs the record id that the postRecharge reply carries.
        server.approveRecharge(record.getAsJsonObject("data")["id"].asInt)
    }

    /** A new user, registered on the stand-in and logged in through the login screen; answers the mobile. */
    fun loginAsNewUser(password: String = "secret1"): String {
        val mobile = newMobile()
        register(mobile, password)
        val controller = Robolectric.buildActivity(LoginAct::class.java).setup()
        val login = controller.get()
        login.findViewById<EditText>(R.id.mEdtAccount).setText(mobile)
        login.findViewById<EditText>(R.id.mEdtPwd).setText(password)
        login.findViewById<View>(R.id.mTvLogin).performClick()
        idleUntil("login") { SpUtils.getBoolean("is_login", false) }
        // the login screen closes through a delayed task; let it run so it cannot cancel the next screen's one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The login screen is torn down so it does not stay around in the caller's test.
        controller.pause().stop().destroy()
        // A short settle lets any reply still under way arrive before the caller goes on.
        settle(300)
        return mobile
    }

    /** FileProvider keeps its roots in a static cache, which would still point at an earlier test's folders. */
    fun forgetFileProviderRoots() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /** Runs [block] while the stand-in cannot be reached, as with no network. */
    fun <T> offline(block: () -> T): T {
        // The restart sits in finally, so the server comes back even if block throws.
        server.stop()
        try {
            return block()
        } finally {
            server.start()
        }
    }

    /** Runs [action] and waits for the network error toast it ends in. */
    fun networkError(action: () -> Unit) {
        // Reset first, so an earlier toast with the same text cannot end the wait.
        ShadowToast.reset()
        action()
        idleUntil("network error") { latestToast() == "网络错误，请检查网络" }
    }

    /** No dialog (loading, result or other) is showing. */
    fun noDialogShowing() = ShadowDialog.getShownDialogs().none { it.isShowing }

    /** A dialog with a spinning ProgressBar (LoadingManager's) is showing. */
    fun loadingShown() = ShadowDialog.getShownDialogs().any { it.isShowing && spinning(it.window!!.decorView) }

    /**
     * Only visible views count. A ProgressBar under a hidden parent is not spinning.
     */
    private fun spinning(v: View): Boolean = v.visibility == View.VISIBLE &&
        (v is ProgressBar || v is ViewGroup && (0 until v.childCount).any { spinning(v.getChildAt(it)) })

    /** Runs the main looper until [done], with a short real-time sleep for the HTTP threads; bounded. */
    fun idleUntil(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) {
        // The deadline is in real nanoseconds: the default 10_000 ms becomes 10_000_000_000 ns.
        val deadline = System.nanoTime() + timeoutMs * 1_000_000
        while (!done()) {
            check(System.nanoTime() < deadline) { "timed out waiting for $what" }
            // idle() runs only the tasks due now and never moves the looper clock; the sleep gives
            // HTTP threads time.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** As [idleUntil], with the app's clock moving on: delayed tasks (a result's close, DelayTaskManager's) run. */
    fun until(what: String, done: () -> Boolean) = idleUntil(what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

    /** Lets replies that are under way arrive. */
    fun settle(ms: Long = 1500) {
        val end = System.nanoTime() + ms * 1_000_000
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Falls back to the message TextView of a custom toast view when the toast has no plain text.
     */
    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()
        ?: ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** The texts of the shown TextViews under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        // A hidden view hides its whole subtree.
        view.visibility != View.VISIBLE -> emptyList()
        // Blank texts are dropped, so empty labels do not appear in the compared lists.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)
}
