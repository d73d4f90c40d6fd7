package stubs.server

import com.dalsavia.AppTestSupport
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/** The backend stand-in's rules, driven over real HTTP as the app's Retrofit client sends them (form POST, token header). */
class BackendStandInTest {
    private val server = BackendStandIn(0).start()

    @After
    fun stop() = server.stop()

    private fun post(path: String, vararg fields: Pair<String, Any>, token: String? = null): JsonObject =
        AppTestSupport.post(path, *fields, token = token, base = server.baseUrl)

    private fun register(mobile: String, code: String? = null): JsonObject {
        post("getSmsCode", "mobile" to mobile, "type" to 1)
        return post("register", "oath_type" to 0, "mobile" to mobile, "password" to "secret1",
            "code" to (code ?: server.lastSmsCode(mobile)!!), "invitation_code" to "")
    }

    private fun login(mobile: String, password: String = "secret1") =
        post("login", "oath_type" to 0, "mobile" to mobile, "password" to password)

    /** A logged-in user whose 50.00 recharge the operator has credited; answers the token. */
    private fun fundedUser(mobile: String): String {
        register(mobile)
        val token = login(mobile)["data"].asJsonObject["token"].asString
        val recharge = post("postRecharge", "credit2" to 50.0, "give" to 0.0, "out_trade_no" to "T-$mobile", "pay_method" to 1, token = token)
        assertEquals("0.00", balance(token)) // pending: not credited by the request itself
        server.approveRecharge(recharge["data"].asJsonObject["id"].asInt)
        return token
    }

    private fun balance(token: String) = post("getMyCredit", token = token)["data"].asJsonObject["credit2"].asString

    @Test
    fun registerNeedsTheSmsCodeSentToThatMobile() {
        val wrong = register("13800000001", code = "000000")
        assertEquals("验证码错误", wrong["msg"].asString)
        assertEquals(200, register("13800000001")["code"].asInt)
        assertEquals("该手机号已注册", register("13800000001")["msg"].asString)
    }

    @Test
    fun loginRefusesAWrongPassword() {
        register("13800000002")
        assertEquals("密码错误", login("13800000002", "wrong-pass")["msg"].asString)
        assertEquals(200, login("13800000002")["code"].asInt)
    }

    @Test
    fun memberEndpointsAnswer403WithoutAKnownToken() {
        assertEquals(403, post("getMemberInfo")["code"].asInt)
        assertEquals(403, post("getMemberInfo", token = "unknown")["code"].asInt)
        register("13800000003")
        val token = login("13800000003")["data"].asJsonObject["token"].asString
        assertEquals("13800000003", post("getMemberInfo", token = token)["data"].asJsonObject["mobile"].asString)
    }

    @Test
    fun feesComeFromTheBalanceAndAreRefusedWhenItIsShort() {
        val token = fundedUser("13800000004")
        assertEquals(200, post("payForServiceFee", token = token)["code"].asInt)
        assertEquals("40.10", balance(token)) // 50.00 - the seed's 9.90 service fee
        // Task 2 asks a 50.00 margin: more than is left, so the join is refused and nothing is taken.
        assertEquals("余额不足，请先充值", post("completeTask", "id" to 2, "status" to 1, token = token)["msg"].asString)
        assertEquals("40.10", balance(token))
    }

    @Test
    fun aWithdrawalIsTakenFromTheBalanceAndRecordedPending() {
        val token = fundedUser("13800000005")
        val answer = post("postWithdraw", "pay_method" to 1, "credit2" to "20", "account" to "a@pay.example", "realname" to "张三", token = token)
        assertEquals(200, answer["code"].asInt)
        assertEquals("30.00", balance(token))
        val record = post("getWithdrawLists", "current_page" to 1, token = token)["data"].asJsonObject["data"].asJsonArray[0].asJsonObject
        assertEquals(0, record["status"].asInt)
        assertEquals("20.00", record["credit2"].asString)
    }
}
