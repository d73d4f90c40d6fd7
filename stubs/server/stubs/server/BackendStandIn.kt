// Stand-in for the app's backend server, which can't be had: one HTTP server on the JDK's
// com.sun.net.httpserver that serves every endpoint of unnamed/ApiService.kt (all POST, form or
// multipart) from in-memory state plus the seed data in seed.json beside this file. Answers are
// {"code":…,"msg":…,"data":…} as BasePresenter reads them: 200 = done, 403 = token missing or
// unknown, 201 = more to do (bind a phone, complete the profile), 500 = a newer version (getVersion
// only), 0 = refused. Pictures, uploads and the apk are served over GET under <base>files/, which is
// the file_domain (pic_prefix) the answers carry. Money is credited only by the operator methods
// at the bottom (approveRecharge, review, …), never by the app's own requests.
package stubs.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

class BackendStandIn @JvmOverloads constructor(
    private val port: Int = DEFAULT_PORT,
    seedFile: File = File(System.getProperty("backend.seed") ?: "stubs/server/stubs/server/seed.json")
) {
    companion object {
        const val DEFAULT_PORT = 18080
        private const val PER_PAGE = 10
        private const val DAY = 86400L
        private val SETTING_KEYS = listOf("sample_realname", "qq", "provinceid", "cityid", "areaid", "region", "address", "role1")
        private val ACCOUNT_KEYS = listOf("wangwang", "wxpay_account", "wxpay_realname", "alipay_account", "alipay_realname",
            "bank_account", "bank_realname", "bank_name")
        private val ID_CARD_KEYS = listOf("realname", "idnumber", "id_card_picture1", "id_card_picture2", "id_card_picture3")
        private val PIC_KEYS = listOf("thumb", "icon", "avatar", "qrcode", "qr_code")

        /** Runs the stand-in by itself: prints its base URL and keeps serving until the process ends. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = BackendStandIn(args.firstOrNull()?.toInt() ?: DEFAULT_PORT).start()
            println("Backend stand-in listening on ${server.baseUrl}")
        }
    }

    private class User(val uid: Int, var mobile: String, var password: String, val invitationCode: String, val inviter: Int?, val createTime: Long) {
        var avatar = ""
        var logins = 0
        var isPayService = 0
        var hasVerified = 0 // 1 pending, 2 verified, 3 refused
        val credits = hashMapOf("credit1" to BigDecimal.ZERO, "credit2" to BigDecimal.ZERO)
        val idCard = HashMap<String, String>()
        val oauth = HashMap<Int, String>()
        val settings = HashMap<String, String>() // profile and bound accounts
        fun credit(key: String) = credits[key]!!.setScale(if (key == "credit2") 2 else 0, RoundingMode.DOWN).toPlainString()
    }

    /** One user's take on one task; status as the app reads it (1 joined … 10 abandoned). */
    private class Join(val uid: Int, val taskId: Int, var status: Int, val createTime: Long) {
        var thumbs = ""
        var videos = ""
        var videosThumb = ""
        var checkText = ""
        var auditTime = 0L
        var completeTime = 0L
        var passed = false
        var returned = false
        var sampleConfirmed = false
        var sendExpressId = 0
        var sendExpressNumber = ""
        var backExpressId: Int? = null
        var backExpressNumber = ""
    }

    private class Answer(val code: Int, val msg: String, val data: Any?)
    private class Fail(msg: String, val code: Int = 0) : Exception(msg)

    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
    private val seed = JsonParser.parseString(seedFile.readText()).asJsonObject
    private val config = seed.getAsJsonObject("config")
    private val version = seed.getAsJsonObject("version")
    private val now get() = System.currentTimeMillis() / 1000
    private val started = now
    private val tasks = seed.getAsJsonArray("tasks").map { it.asJsonObject }.onEach {
        it.addProperty("create_time", started - it.l("days_ago") * DAY)
        it.addProperty("end_time", started + it.l("end_in_days") * DAY)
    }.sortedByDescending { it.l("create_time") }
    private val random = SecureRandom()
    private val users = LinkedHashMap<Int, User>()
    private val tokens = HashMap<String, Int>()
    private val smsCodes = HashMap<String, String>() // "mobile#type" -> code
    private val lastCodes = HashMap<String, String>()
    private val joins = ArrayList<Join>()
    private val income = ArrayList<Map<String, Any?>>()
    private val withdrawals = ArrayList<Map<String, Any?>>()
    private val recharges = ArrayList<MutableMap<String, Any?>>()
    private val feedback = ArrayList<Map<String, Any?>>()
    private val uploads = HashMap<String, ByteArray>()
    private var lastId = 0
    private var server: HttpServer? = null

    val baseUrl: String get() = "http://127.0.0.1:${server?.address?.port ?: port}/"

    fun start(): BackendStandIn {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { ex -> try { serve(ex) } finally { ex.close() } }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    // ---- HTTP ----

    private inner class Req(ex: HttpExchange, val base: String) {
        val form = HashMap<String, String>()
        val files = ArrayList<Pair<String, ByteArray>>()
        private val headerToken: String? = ex.requestHeaders.getFirst("token")

        init {
            val body = ex.requestBody.readBytes()
            val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
            if (type.startsWith("multipart/form-data")) {
                // Parts as OkHttp writes them: headers, blank line, bytes; bytes kept 1:1 through ISO-8859-1.
                val boundary = type.substringAfter("boundary=").trim('"')
                String(body, Charsets.ISO_8859_1).split("--$boundary").forEach { part ->
                    val split = part.indexOf("\r\n\r\n")
                    val name = Regex("\\bname=\"([^\"]*)\"").find(part.take(maxOf(split, 0)))?.groupValues?.get(1) ?: return@forEach
                    val bytes = part.substring(split + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
                    val filename = Regex("filename=\"([^\"]*)\"").find(part.take(split))?.groupValues?.get(1)
                    if (filename != null) files += filename to bytes else form[name] = String(bytes, Charsets.UTF_8)
                }
            } else {
                String(body, Charsets.UTF_8).split('&').filter { it.isNotEmpty() }.forEach {
                    form[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
                }
            }
        }

        fun s(key: String) = form[key]?.trim() ?: ""
        fun i(key: String) = s(key).toDoubleOrNull()?.toInt() ?: 0
        fun userOrNull(): User? = (headerToken?.takeIf { it.isNotEmpty() } ?: form["token"])?.let { tokens[it] }?.let { users[it] }
        fun user(): User = userOrNull() ?: throw Fail("登录已失效，请重新登录", 403)
    }

    private fun serve(ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix("/")
        val base = "http://${ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port"}/"
        if (ex.requestMethod == "GET") {
            val file = synchronized(this) { file(path) }
            return if (file == null) reply(ex, 404, "text/plain", "not found".toByteArray())
            else reply(ex, 200, file.first, file.second)
        }
        val req = Req(ex, base)
        val answer = synchronized(this) {
            try {
                (routes[path] ?: throw Fail("没有这个接口: $path", 404))(req)
            } catch (f: Fail) {
                Answer(f.code, f.message ?: "", "")
            }
        }
        val body = gson.toJson(mapOf("code" to answer.code, "msg" to answer.msg, "data" to answer.data))
        reply(ex, 200, "application/json; charset=utf-8", body.toByteArray())
    }

    private fun reply(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    /** GET <base>files/<path>: an upload, the apk of the current version, or a seed picture (a plain coloured PNG). */
    private fun file(path: String): Pair<String, ByteArray>? {
        if (!path.startsWith("files/")) return null
        val p = path.removePrefix("files/")
        val bytes = uploads[p] ?: when {
            p == apkPath() -> apk()
            p.startsWith("seed/") -> png(p.hashCode())
            else -> null
        } ?: return null
        val type = when (p.substringAfterLast('.').lowercase()) {
            "png" -> "image/png"
            "jpg", "jpeg" -> "image/jpeg"
            "mp4" -> "video/mp4"
            "apk" -> "application/vnd.android.package-archive"
            else -> "application/octet-stream"
        }
        return type to bytes
    }

    private fun png(rgb: Int): ByteArray {
        val image = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 96) for (y in 0 until 96) image.setRGB(x, y, rgb)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun apk(): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use {
            // The manifest entry is plain text and the zip is unsigned, so Android would refuse to
            // install this file as an apk.
            it.putNextEntry(ZipEntry("AndroidManifest.xml"))
            it.write("stand-in apk ${version.s("version")}".toByteArray())
        }
    }.toByteArray()

    // ---- endpoints (paths exactly as in ApiService.kt) ----

    private val routes = mapOf<String, (Req) -> Answer>(
        "getSmsCode" to ::getSmsCode,
        "register" to ::register,
        "login" to ::login,
        "forgetPassword" to ::forgetPassword,
        "updatePassword" to ::updatePassword,
        "getMemberInfo" to { r -> ok(memberInfo(r.user(), r.base)) },
        "memberIdCard" to ::memberIdCard,
        "getMemberForOath" to { r -> ok(oauthInfo(r.user())) },
        "bindOathAccount" to ::bindOathAccount,
        "getMemberForSetting" to { r -> ok(settingInfo(r.user())) },
        "saveMemberForSetting" to { r ->
            val u = r.user()
            SETTING_KEYS.filter { r.form.containsKey(it) }.forEach { u.settings[it] = r.s(it) }
            ok(msg = "保存成功")
        },
        "editAvatar" to { r ->
            val u = r.user()
            need(r.s("avatar").isNotEmpty(), "请上传头像")
            u.avatar = r.s("avatar")
            ok(msg = "修改成功")
        },
        "uploads/picture" to ::upload,
        "getHostTag" to { ok(seed["hot_tags"]) },
        "getNewMember" to { ok(config.s("new_member_guide")) },
        "getMainInfo" to { r ->
            ok(mapOf("banner" to pics(seed.getAsJsonArray("banners"), r.base),
                "notice" to seed.getAsJsonArray("notices").take(5).map { mapOf("id" to it.o.i("id"), "title" to it.o.s("title")) },
                "task" to tasks.take(PER_PAGE).map { summary(it, r.base) },
                "task_category" to pics(seed.getAsJsonArray("categories"), r.base),
                "main_config" to mainConfig(r.base)))
        },
        "getBannerForMember" to { r -> ok(pics(seed.getAsJsonArray("member_banners"), r.base)) },
        "getNoticeLists" to { r -> ok(page(seed.getAsJsonArray("notices").map { mapOf("id" to it.o.i("id"), "title" to it.o.s("title")) }, r.i("current_page"))) },
        "getNoticeInfo" to { r -> ok(article("notices", r.i("id"))) },
        "getHelpLists" to { r -> ok(page(seed.getAsJsonArray("help").map { mapOf("id" to it.o.i("id"), "title" to it.o.s("title")) }, r.i("current_page"))) },
        "getHelpInfo" to { r -> ok(article("help", r.i("id"))) },
        "getPoster" to { r -> ok(pics(seed.getAsJsonArray("posters"), r.base)) },
        "getMemberLevel" to { r -> ok(pics(seed.getAsJsonArray("levels"), r.base)) },
        "getExpressLists" to { ok(seed["express"]) },
        "getChargeType" to { ok(seed["charge_types"]) },
        "getCustomer" to { r -> ok(pics(seed.getAsJsonObject("customer"), r.base)) },
        "getRechargeChannel" to { r ->
            val channel = seed.getAsJsonObject("recharge")
            ok(mapOf("pay_amount" to channel["pay_amount"], "paymemt" to pics(channel.getAsJsonArray("paymemt"), r.base)))
        },
        "getRanking" to ::getRanking,
        "api/getVersion" to { r ->
            if (compareVersions(version.s("version"), r.s("version")) > 0) Answer(500, "发现新版本", mainConfig(r.base))
            else ok(mainConfig(r.base), "已是最新版本")
        },
        "getTaskLists" to ::getTaskLists,
        "getTaskInfo" to { r ->
            val t = task(r.i("id"))
            ok(detail(t, r.userOrNull()?.let { joinOf(it, t) }, r.base))
        },
        "confirmTask" to { r ->
            val u = r.user()
            val t = task(r.i("id"))
            need(joinOf(u, t) == null, "您已接过此任务")
            checkOpen(t)
            ok(mapOf("fee" to t.s("fee"), "limit_level" to t.s("limit_level"), "margin" to t.s("margin")))
        },
        "completeTask" to ::completeTask,
        "getTaskJoinLists" to ::getTaskJoinLists,
        "getMySampleLists" to ::getMySampleLists,
        "getBackSampleInfo" to { r ->
            val u = r.user()
            val t = task(r.i("id"))
            ok(detail(t, joinOf(u, t) ?: throw Fail("您没有接此任务"), r.base))
        },
        "getMyCredit" to { r ->
            val u = r.user()
            ok(mapOf("credit1" to u.credit("credit1"), "credit2" to u.credit("credit2")))
        },
        "payForServiceFee" to { r ->
            val u = r.user()
            need(u.isPayService == 0, "您已缴纳服务费")
            val fee = config.d("service_money")
            need(u.credits["credit2"]!! >= fee, "余额不足，请先充值")
            book(u, "credit2", fee.negate(), "服务费", "缴纳服务费")
            u.isPayService = 1
            ok(msg = "缴纳成功")
        },
        "getChargeLists" to ::getChargeLists,
        "getWithdrawInfo" to ::getWithdrawInfo,
        "postWithdraw" to ::postWithdraw,
        "getWithdrawLists" to { r ->
            val u = r.user()
            ok(page(withdrawals.filter { it["uid"] == u.uid }.reversed(), r.i("current_page")))
        },
        "postRecharge" to ::postRecharge,
        "getRechargeLists" to { r ->
            val u = r.user()
            ok(page(recharges.filter { it["uid"] == u.uid }.reversed(), r.i("current_page")))
        },
        "postFeedback" to { r ->
            val u = r.user()
            need(r.s("content").isNotEmpty(), "请输入反馈内容")
            feedback += mapOf("id" to nextId(), "uid" to u.uid, "content" to r.s("content"), "ip" to r.s("ip"), "create_time" to now)
            ok(msg = "提交成功，感谢您的反馈")
        }
    )

    private fun getSmsCode(r: Req): Answer {
        val mobile = r.s("mobile")
        need(mobile.matches(Regex("1\\d{10}")), "请输入正确的手机号")
        if (r.i("type") == 2) need(byMobile(mobile) != null, "该手机号未注册")
        val code = (100000 + random.nextInt(900000)).toString()
        smsCodes["$mobile#${r.i("type")}"] = code
        lastCodes[mobile] = code
        // No SMS is sent: the code is only printed here and kept for lastSmsCode.
        println("[backend stand-in] SMS code for $mobile (type ${r.i("type")}): $code")
        return ok(msg = "验证码已发送")
    }

    private fun needCode(mobile: String, type: Int, code: String) =
        need(code.isNotEmpty() && smsCodes["$mobile#$type"] == code, "验证码错误")

    /** Plain registration, or (oath_type 1 QQ / 2 WeChat with openid) binding that sign-in to a new or existing mobile. */
    private fun register(r: Req): Answer {
        val mobile = r.s("mobile")
        val password = r.s("password")
        val oauth = r.i("oath_type").takeIf { it > 0 && r.s("openid").isNotEmpty() }
        need(mobile.isNotEmpty(), "手机号不能为空")
        need(password.length >= 6, "密码不能少于6位")
        needCode(mobile, 1, r.s("code"))
        val user = byMobile(mobile)?.also {
            need(oauth != null, "该手机号已注册")
            need(it.password == password, "密码错误")
        } ?: run {
            val code = r.s("invitation_code")
            val inviter = if (code.isEmpty()) null else users.values.find { it.invitationCode.equals(code, true) } ?: throw Fail("邀请码不存在")
            inviter?.let { book(it, "credit1", config.d("invite_reward"), "邀请奖励", "邀请好友${mobile.take(3)}****${mobile.takeLast(4)}注册") }
            User(nextId(), mobile, password, newInvitationCode(), inviter?.uid, now).also { users[it.uid] = it }
        }
        oauth?.let { user.oauth[it] = r.s("openid") }
        smsCodes.remove("$mobile#1")
        return ok(msg = "注册成功")
    }

    private fun login(r: Req): Answer {
        val type = r.i("oath_type")
        val user = if (type == 0) {
            val mobile = r.s("mobile")
            if (r.form.containsKey("code")) needCode(mobile, 1, r.s("code"))
            val me = r.userOrNull()?.takeIf { r.form.containsKey("code") }
            val held = byMobile(mobile)
            val u = if (me != null && held != me) {
                // BindPhoneAct: a signed-in member binds a new mobile (and password) this way.
                need(held == null, "该手机号已被其他账号绑定")
                me.apply { this.mobile = mobile; password = r.s("password") }
            } else {
                (held ?: throw Fail("该手机号未注册")).also { need(it.password == r.s("password"), "密码错误") }
            }
            smsCodes.remove("$mobile#1")
            u
        } else {
            need(r.s("openid").isNotEmpty(), "授权失败")
            users.values.find { it.oauth[type] == r.s("openid") } ?: return Answer(201, "请先绑定手机号", "")
        }
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = user.uid
        user.logins++
        return ok(mapOf("avatar" to pic(user.avatar, r.base), "invitation_code" to user.invitationCode, "mobile" to user.mobile,
            "token" to token, "username" to name(user), "first_login" to if (user.logins == 1) 1 else 0,
            "pass_margin_tips" to config.s("pass_margin_tips"), "free_service_day" to config.i("free_service_day"),
            "is_pay_service" to user.isPayService, "surplus_free_service_day" to freeDays(user),
            "service_money" to config.s("service_money"), "has_verified" to user.hasVerified), "登录成功")
    }

    private fun forgetPassword(r: Req): Answer {
        val mobile = r.s("mobile")
        val u = byMobile(mobile) ?: throw Fail("该手机号未注册")
        needCode(mobile, 2, r.s("code"))
        need(r.s("password").length >= 6, "密码不能少于6位")
        u.password = r.s("password")
        smsCodes.remove("$mobile#2")
        tokens.values.removeAll { it == u.uid }
        return ok(msg = "密码重置成功")
    }

    private fun updatePassword(r: Req): Answer {
        val u = r.user()
        need(r.s("old_password") == u.password, "原密码错误")
        need(r.s("password").length >= 6, "新密码不能少于6位")
        need(r.s("password") == r.s("repassword"), "两次输入的密码不一致")
        u.password = r.s("password")
        return ok(msg = "修改成功")
    }

    private fun memberInfo(u: User, base: String): Map<String, Any?> {
        val mine = joins.filter { it.uid == u.uid }
        fun count(vararg statuses: Int) = mine.count { it.status in statuses }
        return mapOf("avatar" to pic(u.avatar, base), "create_time" to u.createTime, "credit1" to u.credit("credit1"),
            "first_login" to if (u.logins <= 1) 1 else 0, "has_verified" to u.hasVerified, "invitation_code" to u.invitationCode,
            "is_complete_task" to count(8), "is_pay_service" to u.isPayService,
            "level" to (seed.getAsJsonArray("levels").filter { it.o.d("credit") <= u.credits["credit1"]!! }.maxOfOrNull { it.o.i("level") } ?: 1),
            "mobile" to u.mobile,
            "task_count" to mapOf("all" to mine.size, "passed_check" to mine.count { it.passed }, "refuse_check" to count(6),
                "waiting_check" to count(4), "waiting_complete" to count(1, 2, 3)),
            "uid" to u.uid, "username" to name(u), "wail_complete_task" to count(1, 2, 3))
    }

    /** type 1 reads the ID card record; type 2 submits it (three uploaded picture paths), pending review. */
    private fun memberIdCard(r: Req): Answer {
        val u = r.user()
        if (r.i("type") != 2) {
            return ok(ID_CARD_KEYS.associateWith { k -> (u.idCard[k] ?: "").let { if (k.startsWith("id_card")) pic(it, r.base) else it } } +
                ("has_verified" to u.hasVerified))
        }
        need(u.hasVerified != 1 && u.hasVerified != 2, "认证信息已提交，请勿重复提交")
        ID_CARD_KEYS.forEach { need(r.s(it).isNotEmpty(), "请完善认证信息") }
        ID_CARD_KEYS.forEach { u.idCard[it] = r.s(it) }
        u.hasVerified = 1
        return ok(msg = "提交成功，请等待审核")
    }

    private fun oauthInfo(u: User): Map<String, Any?> {
        val s = u.settings
        fun bound(key: String) = if (s[key].isNullOrEmpty()) 0 else 1
        return ACCOUNT_KEYS.associateWith { s[it] ?: "" } + mapOf("mobile" to u.mobile, "is_bind_mobile" to 1,
            "is_bind_wxpay" to bound("wxpay_account"), "is_bind_alipay" to bound("alipay_account"), "is_bind_bank" to bound("bank_account"))
    }

    /** type 1 wangwang, 2 WeChat, 3 Alipay, 4 bank card (BindAccountPresenter's fields). */
    private fun bindOathAccount(r: Req): Answer {
        val u = r.user()
        val keys = when (r.i("type")) {
            1 -> listOf("wangwang")
            2 -> listOf("wxpay_account", "wxpay_realname")
            3 -> listOf("alipay_account", "alipay_realname")
            4 -> listOf("bank_account", "bank_realname", "bank_name")
            else -> throw Fail("绑定类型错误")
        }
        keys.forEach { need(r.s(it).isNotEmpty(), "请填写完整的账号信息") }
        keys.forEach { u.settings[it] = r.s(it) }
        return ok(msg = "绑定成功")
    }

    private fun settingInfo(u: User): Map<String, Any?> =
        SETTING_KEYS.associateWith { u.settings[it] ?: "" } +
            mapOf("role1" to (u.settings["role1"]?.toDoubleOrNull()?.toInt() ?: 0), "mobile" to u.mobile, "is_bind_mobile" to 1)

    /** Multipart FileName[] parts (token as a part or header); answers paths relative to pic_prefix and full URLs. */
    private fun upload(r: Req): Answer {
        r.user()
        need(r.files.isNotEmpty(), "请选择要上传的文件")
        val day = SimpleDateFormat("yyyyMMdd").format(Date())
        val paths = r.files.map { (name, bytes) ->
            "upload/$day/${nextId()}.${name.substringAfterLast('.', "jpg").lowercase()}".also { uploads[it] = bytes }
        }
        return ok(mapOf("path" to paths, "url" to paths.map { pic(it, r.base) }), "上传成功")
    }

    private fun getRanking(r: Req): Answer {
        val reward = config.d("invite_reward")
        val live = users.values.map { u -> u to users.values.count { it.inviter == u.uid } }.filter { it.second > 0 }.map { (u, n) ->
            gson.toJsonTree(mapOf("mobile" to u.mobile, "invite_total" to n, "invite_rebate" to (reward * n.toBigDecimal()).toPlainString(),
                "avatar" to u.avatar))
        }
        val all = (seed.getAsJsonArray("ranking") + live).sortedByDescending { it.o.d(if (r.i("type") == 2) "invite_rebate" else "invite_total") }
        return ok(pics(JsonArray().apply { all.forEach { add(it) } }, r.base))
    }

    /** Filters as SearchResultAct sends them: kw, category_id, time (1 three days, 2 a week, 3 a month), limit_level, unit_price "min-max". */
    private fun getTaskLists(r: Req): Answer {
        val kw = r.s("kw")
        val days = when (r.i("time")) { 1 -> 3; 2 -> 7; 3 -> 30; else -> 0 }
        val price = r.s("unit_price").split("-").mapNotNull { it.toBigDecimalOrNull() }
        val list = tasks.filter { t ->
            (r.i("category_id") == 0 || t.i("category_id") == r.i("category_id")) &&
                (kw.isEmpty() || t.s("title").contains(kw) || t.s("tag").contains(kw)) &&
                (days == 0 || t.l("create_time") >= now - days * DAY) &&
                (r.i("limit_level") == 0 || t.i("limit_level") == r.i("limit_level")) &&
                (price.size < 2 || t.d("unit_price") in price[0]..price[1])
        }
        return ok(page(list.map { summary(it, r.base) }, r.i("current_page")))
    }

    /** status 1 join (pays the margin), 3 sample received, 4 show submitted, 7 sample sent back, 10 abandon. */
    private fun completeTask(r: Req): Answer {
        val u = r.user()
        val t = task(r.i("id"))
        val j = joinOf(u, t)
        when (r.i("status")) {
            1 -> {
                need(j == null, "您已接过此任务")
                checkOpen(t)
                need(u.isPayService == 1 || freeDays(u) > 0 || config.d("service_money").signum() == 0, "请先缴纳服务费")
                if (t.i("has_sample") == 1 && u.settings["address"].isNullOrEmpty()) throw Fail("请先完善收货信息", 201)
                need(u.credits["credit2"]!! >= t.d("margin"), "余额不足，请先充值")
                if (t.d("margin").signum() > 0) book(u, "credit2", t.d("margin").negate(), "任务押金", t.s("title"))
                joins += Join(u.uid, t.i("id"), if (t.i("has_sample") == 1) 1 else 3, now)
                return ok(msg = "接单成功")
            }
            3 -> {
                need(j?.status == 2, "当前状态不能确认收货")
                j!!.status = 3
                return ok(msg = "已确认收到样品")
            }
            4 -> {
                need(j?.status == 3 || j?.status == 6, "当前状态不能交付")
                need(r.s("thumbs").removeSurrounding("[", "]").isNotBlank(), "请上传图片")
                need(t.i("type") != 3 || r.s("videos").isNotEmpty(), "请上传视频")
                j!!.thumbs = r.s("thumbs")
                j.videos = r.s("videos")
                j.videosThumb = r.s("videos_thumb")
                j.completeTime = now
                j.status = 4
                return ok(msg = "提交成功，请等待审核")
            }
            7 -> {
                need(j?.status == 5 || j?.status == 9, "当前状态不能返还样品")
                if (t.i("sample_send_way") != 2) {
                    need(expressName(r.i("back_express_id")).isNotEmpty(), "请选择快递公司")
                    need(r.s("back_express_number").isNotEmpty(), "请填写快递单号")
                }
                j!!.backExpressId = r.i("back_express_id").takeIf { it > 0 }
                j.backExpressNumber = r.s("back_express_number")
                j.returned = true
                j.status = 7
                refundMargin(u, t)
                return ok(msg = "提交成功")
            }
            10 -> {
                need(j != null && j.status in 1..4, "当前状态不能放弃接单")
                // A sample already sent must come back first (9); otherwise the margin returns now.
                if (j!!.status == 1 || t.i("has_sample") == 0) {
                    j.status = 10
                    refundMargin(u, t)
                } else j.status = 9
                return ok(msg = "已放弃接单")
            }
            else -> throw Fail("状态错误")
        }
    }

    /** status "0" lists all of the user's joins, any other value only that status. */
    private fun getTaskJoinLists(r: Req): Answer {
        val u = r.user()
        val list = joins.filter { it.uid == u.uid && (r.i("status") == 0 || it.status == r.i("status")) }.reversed().map { j ->
            val t = task(j.taskId)
            mapOf("create_time" to j.createTime, "detail" to t.s("detail"), "end_time" to t.l("end_time"), "status" to j.status,
                "task_id" to j.taskId, "unit_price" to t.s("unit_price"), "title" to t.s("title"), "address" to t.s("address"),
                "contact" to t.s("contact"), "mobile" to t.s("mobile"), "sample_send_way" to t.i("sample_send_way"),
                "final_completion_time" to (j.createTime + t.l("limit_time") * DAY).toString())
        }
        return ok(page(list, r.i("current_page")))
    }

    /** type 0 all samples to return, 1 waiting to be returned, 2 returned. */
    private fun getMySampleLists(r: Req): Answer {
        val u = r.user()
        val list = joins.filter { j ->
            val s = sampleStatus(j)
            j.uid == u.uid && s >= 1 && when (r.i("type")) { 1 -> s == 1; 2 -> s >= 2; else -> true }
        }.reversed().map { j ->
            val t = task(j.taskId)
            mapOf("audit_time" to j.auditTime, "detail" to t.s("detail"), "end_time" to t.l("end_time"), "id" to j.taskId,
                "sample_status" to sampleStatus(j), "status" to j.status, "unit_price" to t.s("unit_price"), "title" to t.s("title"))
        }
        return ok(page(list, r.i("current_page")))
    }

    /** type 1 credit1 (points) / 2 credit2 (balance); direction 1 income / 2 expense. */
    private fun getChargeLists(r: Req): Answer {
        val u = r.user()
        val currency = when (r.i("type")) { 1 -> "credit1"; 2 -> "credit2"; else -> null }
        val list = income.filter {
            it["uid"] == u.uid && (currency == null || it["type"] == currency) &&
                when (r.i("direction")) { 1 -> it["add"] == 1; 2 -> it["add"] == 0; else -> true }
        }.reversed()
        return ok(page(list, r.i("current_page")))
    }

    /** pay_method 0 bank card, 1 Alipay, 2 WeChat: one entry per bound account. */
    private fun getWithdrawInfo(r: Req): Answer {
        val u = r.user()
        val methods = listOf("bank_account", "alipay_account", "wxpay_account").withIndex().filter { !u.settings[it.value].isNullOrEmpty() }
            .map { (method, _) -> ACCOUNT_KEYS.associateWith { u.settings[it] ?: "" } + ("pay_method" to method) }
        return ok(mapOf("credit2" to u.credit("credit2"), "method" to methods, "withdraw_fee" to config.s("withdraw_fee"),
            "withdraw_min" to config.s("withdraw_min")))
    }

    /** Takes the amount from the balance at once and records the withdrawal as pending (status 0). */
    private fun postWithdraw(r: Req): Answer {
        val u = r.user()
        val amount = money(r.s("credit2"))
        val name = when (r.i("pay_method")) { 0 -> "银行卡"; 1 -> "支付宝"; 2 -> "微信"; else -> throw Fail("提现方式错误") }
        need(r.s("account").isNotEmpty(), "请先绑定提现账号")
        need(amount >= config.d("withdraw_min"), "提现金额不能少于${config.s("withdraw_min")}元")
        need(amount <= u.credits["credit2"]!!, "余额不足")
        book(u, "credit2", amount.negate(), "提现", "提现到$name")
        withdrawals += mapOf("id" to nextId(), "uid" to u.uid, "credit2" to amount.toPlainString(), "status" to 0, "withdraw_name" to name,
            "account" to r.s("account"), "realname" to r.s("realname"), "create_time" to now,
            "fee" to (amount * config.d("withdraw_fee")).divide(BigDecimal(100), 2, RoundingMode.HALF_UP).toPlainString())
        return ok(msg = "申请成功，请等待审核")
    }

    /** Recorded as pending (status 0); only approveRecharge (the operator) credits it. */
    private fun postRecharge(r: Req): Answer {
        val u = r.user()
        val amount = money(r.s("credit2"))
        need(amount.signum() > 0, "请输入充值金额")
        need(r.s("out_trade_no").isNotEmpty(), "转账单号不能为空")
        val channel = seed.getAsJsonObject("recharge").getAsJsonArray("paymemt").find { it.o.i("id") == r.i("pay_method") }?.o
            ?: throw Fail("请选择支付方式")
        val record = mutableMapOf<String, Any?>("id" to nextId(), "uid" to u.uid, "username" to name(u), "mobile" to u.mobile,
            "credit2" to amount.toPlainString(), "give" to money(r.s("give").ifEmpty { "0" }).toPlainString(),
            "pay_method" to channel.i("id"), "pay_name" to channel.s("name"), "account" to r.s("account").ifEmpty { channel.s("account") },
            "realname" to r.s("realname"), "out_trade_no" to r.s("out_trade_no"), "note" to r.s("note"), "status" to 0, "type" to 1,
            "thumbs" to "", "pay_time" to 0, "create_time" to now, "update_time" to now)
        recharges += record
        return ok(record, "提交成功，请等待审核")
    }

    // ---- helpers ----

    private fun ok(data: Any? = "", msg: String = "请求成功") = Answer(200, msg, data)
    private fun need(condition: Boolean, msg: String) { if (!condition) throw Fail(msg) }
    private fun nextId() = ++lastId
    private fun byMobile(mobile: String) = users.values.find { it.mobile == mobile }
    private fun name(u: User) = "用户" + u.mobile.takeLast(4)
    private fun freeDays(u: User) = maxOf(0, config.i("free_service_day") - ((now - u.createTime) / DAY).toInt())
    private fun task(id: Int) = tasks.find { it.i("id") == id } ?: throw Fail("任务不存在")
    private fun joinOf(u: User, t: JsonObject) = joins.find { it.uid == u.uid && it.taskId == t.i("id") }
    private fun expressName(id: Int) = seed.getAsJsonArray("express").find { it.o.i("id") == id }?.o?.s("name") ?: ""
    private fun money(s: String) = s.toBigDecimalOrNull()?.setScale(2, RoundingMode.HALF_UP) ?: throw Fail("金额格式不正确")
    private fun pic(path: String, base: String) = if (path.isEmpty() || path.startsWith("http")) path else "${base}files/$path"
    private fun apkPath() = "apk/app-${version.s("version")}.apk"

    private fun newInvitationCode(): String {
        val chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        while (true) {
            val code = (1..6).map { chars[random.nextInt(chars.length)] }.joinToString("")
            if (users.values.none { it.invitationCode == code }) return code
        }
    }

    private fun checkOpen(t: JsonObject) {
        need(t.l("end_time") >= now, "任务已过期")
        need(t.i("join_num") + joins.count { it.taskId == t.i("id") } < t.i("ticket_num"), "名额已满")
    }

    /** Moves [amount] (signed) into or out of a user's credit1 (points) or credit2 (balance) and records it. */
    private fun book(u: User, currency: String, amount: BigDecimal, title: String, remark: String) {
        u.credits[currency] = u.credits[currency]!! + amount
        val sign = if (amount.signum() < 0) "-" else "+"
        income += mapOf("id" to nextId(), "uid" to u.uid, "add" to if (amount.signum() < 0) 0 else 1, "create_time" to now,
            "fee" to amount.abs().toDouble(), "num" to sign + amount.abs().toPlainString(), "remark" to remark, "title" to title, "type" to currency)
    }

    private fun refundMargin(u: User, t: JsonObject) {
        if (t.d("margin").signum() > 0) book(u, "credit2", t.d("margin"), "押金退还", t.s("title"))
    }

    /** 0 nothing to return yet, 1 to be returned, 2 returned, 3 return confirmed. */
    private fun sampleStatus(j: Join) = when {
        task(j.taskId).i("return_sample") != 1 -> 0
        j.sampleConfirmed -> 3
        j.returned -> 2
        j.status == 5 || j.status == 9 -> 1
        else -> 0
    }

    private fun page(all: List<Any?>, page: Int): Map<String, Any?> {
        val p = maxOf(page, 1)
        return mapOf("current_page" to p, "data" to all.drop((p - 1) * PER_PAGE).take(PER_PAGE),
            "last_page" to (all.size + PER_PAGE - 1) / PER_PAGE, "per_page" to PER_PAGE, "total" to all.size)
    }

    private fun article(list: String, id: Int): Map<String, Any?> {
        val a = seed.getAsJsonArray(list).find { it.o.i("id") == id }?.o ?: throw Fail("内容不存在")
        val time = started - a.l("days_ago") * DAY
        return mapOf("id" to id, "title" to a.s("title"), "detail" to a.s("detail"),
            "create_time" to time, "update_time" to time)
    }

    /** Copies of seed objects with their picture paths made full URLs. */
    private fun pics(o: JsonObject, base: String) = o.deepCopy().apply {
        PIC_KEYS.filter { has(it) }.forEach { addProperty(it, pic(s(it), base)) }
    }

    private fun pics(a: JsonArray, base: String) = JsonArray().apply { a.forEach { add(if (it.isJsonObject) pics(it.o, base) else it) } }

    private fun mainConfig(base: String) = mapOf("android_content" to version.s("android_content"), "android_url" to "${base}files/${apkPath()}",
        "must_update" to version["must_update"].asBoolean, "api_version" to version.s("version"), "file_domain" to "${base}files/")

    private fun compareVersions(a: String, b: String): Int {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        return (0 until maxOf(x.size, y.size)).map { (x.getOrNull(it) ?: 0).compareTo(y.getOrNull(it) ?: 0) }.firstOrNull { it != 0 } ?: 0
    }

    private fun counts(t: JsonObject): Map<String, Int> {
        val all = joins.filter { it.taskId == t.i("id") }
        return mapOf("join_num" to t.i("join_num") + all.size, "finish_num" to t.i("finish_num") + all.count { it.passed },
            "waitverify_num" to t.i("waitverify_num") + all.count { it.status == 4 }, "refuse_num" to t.i("refuse_num") + all.count { it.status == 6 })
    }

    /** A list row (MainInfoBean.Task). */
    private fun summary(t: JsonObject, base: String): Map<String, Any?> =
        mapOf("id" to t.i("id"), "title" to t.s("title"), "tag" to t.s("tag"), "thumb" to pic(t.s("thumb"), base),
            "unit_price" to t.s("unit_price"), "ticket_num" to t.i("ticket_num"), "check_period" to t.i("check_period")) + counts(t)

    /** A task with the user's join, carrying the fields of both ShowDetailBean and SampleDetailBean. */
    private fun detail(t: JsonObject, j: Join?, base: String): Map<String, Any?> {
        val m = LinkedHashMap<String, Any?>()
        t.entrySet().forEach { (k, v) -> m[k] = v }
        m += counts(t)
        val left = if (j == null) 0L else maxOf(0L, j.createTime + t.l("limit_time") * DAY - now)
        m += mapOf("thumb" to pic(t.s("thumb"), base), "is_display" to 1, "update_time" to t.l("create_time"),
            "give_credit2" to t.s("unit_price"), "amount" to t.s("margin"),
            "task_expire" to if (t.l("end_time") < now) 1 else 0,
            "pass_percent" to "${if (t.i("ticket_num") == 0) 0 else 100 - 100 * counts(t)["refuse_num"]!! / t.i("ticket_num")}%",
            "status" to j?.status, "thumbs" to (j?.thumbs ?: ""), "videos" to (j?.videos ?: ""), "videos_thumb" to (j?.videosThumb ?: ""),
            "check_text_content" to (j?.checkText ?: ""), "audit_remarks" to (j?.checkText ?: ""), "complete_time" to (j?.completeTime ?: 0),
            "final_completion_time" to if (j == null) "" else "${left / DAY}天${left % DAY / 3600}小时",
            "sample_status" to (j?.let { sampleStatus(it) } ?: 0),
            "send_express_id" to (j?.sendExpressId ?: 0), "send_express_name" to expressName(j?.sendExpressId ?: 0),
            "send_express_number" to (j?.sendExpressNumber ?: ""), "back_express_id" to j?.backExpressId,
            "back_express_name" to expressName(j?.backExpressId ?: 0), "back_express_number" to (j?.backExpressNumber ?: ""))
        return m
    }

    // ---- the operator's side, for tests and the start command (no app screen does these) ----

    /** The SMS code last sent to [mobile] (also printed to stdout). */
    @Synchronized
    fun lastSmsCode(mobile: String): String? = lastCodes[mobile]

    /** The newest version getVersion offers; newer than the app's 1.1.0 makes it answer 500 (update prompt). */
    @Synchronized
    fun setVersion(name: String, mustUpdate: Boolean = false) {
        version.addProperty("version", name)
        version.addProperty("must_update", mustUpdate)
    }

    /** Credits a pending recharge (amount plus gift) and marks it done. */
    @Synchronized
    fun approveRecharge(id: Int) {
        val record = recharges.find { it["id"] == id && it["status"] == 0 } ?: throw Fail("no pending recharge $id")
        val u = users[record["uid"] as Int]!!
        book(u, "credit2", BigDecimal(record["credit2"] as String), "充值", record["out_trade_no"] as String)
        BigDecimal(record["give"] as String).takeIf { it.signum() > 0 }?.let { book(u, "credit2", it, "充值赠送", record["out_trade_no"] as String) }
        record["status"] = 1
        record["pay_time"] = now
    }

    /** The member's bound payout accounts are removed (as from another device). */
    @Synchronized
    fun unbindAccounts(mobile: String) {
        byMobile(mobile)!!.settings.keys.removeAll(ACCOUNT_KEYS)
    }

    /** The merchant sends the sample (status 1 → 2). */
    @Synchronized
    fun shipSample(mobile: String, taskId: Int, expressId: Int, number: String) {
        val j = operatorJoin(mobile, taskId, 1)
        j.sendExpressId = expressId
        j.sendExpressNumber = number
        j.status = 2
    }

    /** Reviews a submitted show (4): passing pays the reward (→ 5 when the sample goes back, else 8); refusing → 6. */
    @Synchronized
    fun review(mobile: String, taskId: Int, pass: Boolean, reason: String = "") {
        val j = operatorJoin(mobile, taskId, 4)
        val u = users[j.uid]!!
        val t = task(taskId)
        j.auditTime = now
        if (!pass) {
            j.status = 6
            j.checkText = reason
            return
        }
        j.passed = true
        book(u, "credit2", t.d("unit_price"), "任务佣金", t.s("title"))
        if (t.i("give_credit1") > 0) book(u, "credit1", t.d("give_credit1"), "任务积分", t.s("title"))
        if (t.i("return_sample") == 1) j.status = 5 else {
            j.status = 8
            refundMargin(u, t)
        }
    }

    /** The merchant confirms the returned sample (status 7); a passed task is then complete (8). */
    @Synchronized
    fun confirmSampleReturn(mobile: String, taskId: Int) {
        val j = operatorJoin(mobile, taskId, 7)
        j.sampleConfirmed = true
        if (j.passed) j.status = 8
    }

    /** The feedback texts [mobile] has sent, oldest first. */
    @Synchronized
    fun feedbackOf(mobile: String): List<String> = feedback.filter { it["uid"] == byMobile(mobile)?.uid }.map { it["content"] as String }

    /** Decides a pending ID card (has_verified 1 → 2 verified, or 3 refused). */
    @Synchronized
    fun reviewIdCard(mobile: String, pass: Boolean) {
        val u = byMobile(mobile)?.takeIf { it.hasVerified == 1 } ?: throw Fail("no pending ID card for $mobile")
        u.hasVerified = if (pass) 2 else 3
    }

    private fun operatorJoin(mobile: String, taskId: Int, status: Int): Join {
        val u = byMobile(mobile) ?: throw Fail("no user $mobile")
        return joinOf(u, task(taskId))?.takeIf { it.status == status } ?: throw Fail("$mobile has no task $taskId in status $status")
    }
}

private val JsonElement.o: JsonObject get() = asJsonObject
private fun JsonObject.s(key: String): String = get(key)?.takeUnless { it.isJsonNull }?.asString ?: ""
private fun JsonObject.i(key: String): Int = get(key)?.takeUnless { it.isJsonNull }?.asInt ?: 0
private fun JsonObject.l(key: String): Long = get(key)?.takeUnless { it.isJsonNull }?.asLong ?: 0L
private fun JsonObject.d(key: String): BigDecimal = get(key)?.takeUnless { it.isJsonNull }?.asBigDecimal ?: BigDecimal.ZERO
