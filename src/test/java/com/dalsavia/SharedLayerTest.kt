package com.dalsavia

import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalsavia.ui.activity.LoginAct
import com.google.android.material.tabs.TabLayout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import retrofit2.Response
import unnamed.ApiManager
import unnamed.LogoutEvent
import unnamed.RxBus
import unnamed.SpUtils
import unnamed.UserCache
import unnamed.UserInfoChangedEvent
import unnamed.VersionPresenter

/** Issue 4's shared layer: response handling, the bus, the stored login and the Retrofit holder. */
@RunWith(RobolectricTestRunner::class)
class SharedLayerTest {

    private val presenter = VersionPresenter()

    private fun shownTexts() = ShadowDialog.getShownDialogs().filter { it.isShowing }
        .flatMap { AppTestSupport.texts(it.window!!.decorView) }

    @Test
    fun parseResponseReadsTheEnvelope() {
        val ok = presenter.parseResponse(Response.success("""{"code":200,"msg":"好","data":{"a":[1]}}"""))
        assertEquals(200, ok.code)
        assertEquals("好", ok.msg)
        assertEquals("""{"a":[1]}""", ok.data)
        assertEquals(-1, presenter.parseResponse(Response.success<String>(null)).code)
        assertEquals(0, presenter.parseResponse(Response.success("<html>")).code)
    }

    @Test
    fun handleResponseCode200AndUpdateConfigOn500() {
        val activity = Robolectric.buildActivity(LoginAct::class.java).setup().get()
        assertTrue(presenter.handleResponseCode(activity, 200, Response.success("{}")))
        assertFalse(presenter.handleResponseCode(activity, 0, Response.success("{}")))
        try {
            AppTestSupport.server.setVersion("2.0.0")
            val answer = AppTestSupport.post("api/getVersion", "request_pass" to 1, "type" to "android", "version" to "1.1.0")
            assertEquals(500, answer["code"].asInt)
            assertFalse(presenter.handleResponseCode(activity, 500, Response.success(answer.toString())))
            assertTrue(shownTexts().containsAll(listOf("更新提示", "1. 修复已知问题\n2. 优化使用体验", "更新")))
        } finally {
            AppTestSupport.server.setVersion("1.1.0")
        }
    }

    @Test
    fun expiredLoginShowsOneDialogThatLogsOut() {
        SpUtils.putBoolean("is_first_show_privacy", false)
        val mobile = AppTestSupport.loginAsNewUser()
        // a password reset ends every session of the user on the server
        AppTestSupport.post("getSmsCode", "mobile" to mobile, "type" to 2)
        AppTestSupport.post("forgetPassword", "mobile" to mobile, "password" to "secret2",
            "code" to AppTestSupport.server.lastSmsCode(mobile)!!)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<TabLayout>(R.id.mTabLayout).getTabAt(2)!!.select()
        AppTestSupport.idleUntil("login expired") { shownTexts().contains("您的登录信息已失效，请重新登录") }
        RxBus.getDefault().post(UserInfoChangedEvent())
        AppTestSupport.settle(1000)
        // screens of earlier tests still listen on the bus: count this activity's dialogs only
        val mine = ShadowDialog.getShownDialogs().filter { d ->
            d.isShowing && generateSequence(d.context) { (it as? ContextWrapper)?.baseContext }.any { it === activity }
        }
        assertEquals(1, mine.size)

        val dialog = mine.single()
        findText(dialog.window!!.decorView, "确定").performClick()
        assertFalse(SpUtils.getBoolean("is_login", true))
        assertEquals("", SpUtils.getString("token"))
        assertEquals(LoginAct::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun loginIsStoredAndSentAsTokenUntilLogout() {
        val mobile = AppTestSupport.loginAsNewUser()
        assertEquals(mobile, UserCache.getUserInfo()!!.mobile)
        val api = ApiManager.getInstance()
        val member = JSONObject(api.getMemberInfo().execute().body()!!)
        assertEquals(mobile, member.getJSONObject("data").getString("mobile"))

        val events = ArrayList<Any>()
        val subscription = RxBus.getDefault().toObservable().subscribe { events.add(it) }
        UserCache.logout()
        subscription.dispose()
        RxBus.getDefault().post(LogoutEvent())
        assertEquals(listOf("LoginStateEvent", "LogoutEvent"), events.map { it.javaClass.simpleName })
        assertFalse(SpUtils.getBoolean("is_login", true))
        assertEquals("", SpUtils.getString("token"))
        assertEquals(403, JSONObject(api.getMemberInfo().execute().body()!!).getInt("code"))

        // form fields reach the server
        val wrong = JSONObject(api.login(mapOf("oath_type" to 0, "mobile" to mobile, "password" to "nope12")).execute().body()!!)
        assertEquals("密码错误", wrong.getString("msg"))
        val right = JSONObject(api.login(mapOf("oath_type" to 0, "mobile" to mobile, "password" to "secret1")).execute().body()!!)
        assertEquals(200, right.getInt("code"))
    }

    private fun findText(view: View, text: String): View = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).asSequence()
            .mapNotNull { runCatching { findText(view.getChildAt(it), text) }.getOrNull() }.first()
        else -> throw NoSuchElementException(text)
    }
}
