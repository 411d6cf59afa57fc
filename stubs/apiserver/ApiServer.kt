// Stand-in for the app's API server: every endpoint of ApiService, from memory seeded by seed.json.
package apiserver

import com.alibaba.fastjson2.JSON
import com.alibaba.fastjson2.JSONArray
import com.alibaba.fastjson2.JSONObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.math.sin

/** 应答为 `{"code": 200, "msg": "", "data": ...}`，失败时 code 为 400/401/404 并带 msg；时间为秒级时间戳。 */
object ApiServer {
    val DIR = File("stubs/apiserver")
    private const val SEED_BASE = "http://127.0.0.1:8866/"
    private const val PROPERTY = "apiserver.running"

    private var server: HttpServer? = null
    var base = SEED_BASE
        private set
    private lateinit var db: JSONObject
    private val tokens = mutableMapOf<String, JSONObject>()
    private val uploads = mutableMapOf<String, ByteArray>()
    private var nextId = 1000

    /** 每集的媒体：8 秒 440 Hz 正弦音（8 kHz、8 位、单声道 WAV） */
    val media: ByteArray = wav(8)
    private val apk = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { it.putNextEntry(ZipEntry("AndroidManifest.xml")) }
    }.toByteArray()

    private class ApiError(val code: Int, message: String) : Exception(message)

    /** 启动并返回基础地址。另一个类加载器（Robolectric 沙箱）启动的实例会被接管。 */
    @Synchronized
    fun start(port: Int = 8866): String {
        if (server != null) return base
        (System.getProperties()[PROPERTY] as? HttpServer)?.stop(0)
        base = "http://127.0.0.1:$port/"
        reset()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { handle(it) }
            executor = Executors.newCachedThreadPool { r -> Thread(r, "apiserver").apply { isDaemon = true } }
            start()
        }
        System.getProperties()[PROPERTY] = server
        return base
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        System.getProperties().remove(PROPERTY, server)
        server = null
    }

    /** 重新播种 */
    @Synchronized
    fun reset() {
        db = JSON.parseObject(File(DIR, "seed.json").readText().replace(SEED_BASE, base))
        tokens.clear()
        uploads.clear()
    }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.removePrefix("/")
            val (bytes, type) = when {
                path.startsWith("media/") -> media to "audio/wav"
                path.startsWith("pic/") -> File(DIR, "cover.png").readBytes() to "image/png"
                path == "upgrade/app.apk" -> apk to "application/vnd.android.package-archive"
                path.startsWith("upload/") -> (synchronized(this) { uploads[path] } ?: throw NoSuchElementException()) to "image/png"
                path.isEmpty() -> "<h1>官网</h1>".toByteArray() to "text/html; charset=utf-8"
                else -> JSON.toJSONString(api(ex, path)).toByteArray() to "application/json; charset=utf-8"
            }
            send(ex, bytes, type)
        } catch (e: NoSuchElementException) {
            ex.sendResponseHeaders(404, -1)
        } finally {
            ex.close()
        }
    }

    private fun api(ex: HttpExchange, path: String): JSONObject {
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val parts = if (type.startsWith("multipart/")) multipart(body, type) else emptyMap()
        val params = form(ex.requestURI.rawQuery) + parts.mapValues { String(it.value) } +
            (if (type.startsWith("application/x-www-form-urlencoded")) form(String(body)) else emptyMap())
        val json = if (type.startsWith("application/json")) JSON.parseObject(String(body)) else JSONObject()
        return try {
            val data = synchronized(this) {
                route("${ex.requestMethod} $path", params, json, parts, ex.requestHeaders.getFirst("token"))
            }
            JSONObject.of("code", 200, "msg", "", "data", data)
        } catch (e: ApiError) {
            JSONObject.of("code", e.code, "msg", e.message)
        }
    }

    private fun route(route: String, p: Map<String, String>, json: JSONObject, parts: Map<String, ByteArray>, token: String?): Any? =
        when (route) {
            "GET api/config" -> db["config"]
            "GET api/upgrade" -> db["upgrade"]
            "GET api/announcement" -> rows("announcements")
                .sortedWith(compareByDescending<JSONObject> { it.getIntValue("isTop") }.thenByDescending { it.getLongValue("createdAt") })
            "GET api/home/banner" -> db["banners"]
            "GET api/home/recommended" -> rows("videos").map(::card)
            "GET api/video/hot" -> rows("videos").sortedByDescending { it.getIntValue("hits") }.map(::card)
            "POST api/video/search" -> search(json)
            "GET api/video/details" -> rows("videos").find { it.getString("id") == p["id"] } ?: fail(404, "视频不存在")
            "GET api/video/analysis" -> rows("videos").flatMap { rows("playerSource", it) }
                .filter { it.getString("sourceCode") == p["from"] }.flatMap { rows("episodes", it) }
                .find { it.getString("playerCode") == p["playerCode"] }?.let { "${base}media/${p["playerCode"]}.wav" }
                ?: fail(404, "播放地址不存在")
            "POST api/user/login" -> rows("users")
                .find { it.getString("username") == p["username"] && it.getString("password") == p["password"] }
                ?.let { login(it) } ?: fail(400, "用户名或密码错误")
            "POST api/user/register" -> register(p)
            "GET api/user/info" -> userBean(token, user(token))
            "POST api/user/edit" -> {
                val user = user(token)
                user["nickName"] = p["nickName"].orEmpty()
                parts["file"]?.let {
                    val name = "upload/avatar/${user["id"]}_${nextId++}.png"
                    uploads[name] = it
                    user["userPortrait"] = "/$name"
                }
                userBean(token, user)
            }
            "POST api/user/logout" -> tokens.remove(token)?.let { "已退出登录" } ?: fail(401, "请先登录")
            "GET api/history" -> mine("history", token).sortedByDescending { it.getLongValue("updatedAt") }
            "POST api/history" -> {
                table("history").removeAll(mine("history", token).filter { it["vodId"] == json["vodId"] })
                table("history").add(json.fluentPut("userId", user(token)["id"]))
                "保存成功"
            }
            "POST api/history/delete" -> {
                table("history").removeAll(mine("history", token).filter { it.getString("vodId") == p["vodId"] })
                "删除成功"
            }
            "GET api/danmaku" -> rows("danmaku")
                .filter { it.getString("videoId") == p["videoId"] && it.getString("episodeIndex") == p["episodeIndex"] }
                .sortedBy { it.getLongValue("videoTime") }
            "POST api/danmaku" -> {
                if (json.getString("content").isNullOrBlank()) fail(400, "弹幕内容不能为空")
                table("danmaku").add(json.fluentPut("id", nextId++))
                "发送成功"
            }
            "GET api/guestbook" -> mine("guestbook", token).sortedByDescending { it.getLongValue("createdAt") }
            "POST api/guestbook" -> {
                val id = user(token)["id"]
                if (p["content"].isNullOrBlank()) fail(400, "留言内容不能为空")
                table("guestbook").add(JSONObject.of("id", nextId++, "userId", id, "content", p["content"], "createdAt", System.currentTimeMillis() / 1000))
                "留言成功"
            }
            "GET api/guestbook/details" -> mine("guestbook", token).find { it.getString("id") == p["id"] } ?: fail(404, "留言不存在")
            else -> throw NoSuchElementException(route)
        }

    /** 搜索：关键字匹配片名，其余条件为空时不参与筛选，再按 pageNum/pageSize 分页 */
    private fun search(q: JSONObject): List<JSONObject> {
        val fields = mapOf("area" to "area", "year" to "year", "typeId" to "typeId", "classify" to "typeName")
        val keyword = q.getString("keyword").orEmpty()
        val size = q.getIntValue("pageSize", 40)
        return rows("videos").filter { v ->
            v.getString("name").contains(keyword, ignoreCase = true) &&
                fields.all { (k, f) -> q.getString(k).isNullOrEmpty() || q.getString(k) == v.getString(f) }
        }.drop((q.getIntValue("pageNum", 1) - 1) * size).take(size).map(::card)
    }

    private fun register(p: Map<String, String>): JSONObject {
        val username = p["username"].orEmpty()
        if (username.isBlank() || p["password"].isNullOrBlank()) fail(400, "用户名和密码不能为空")
        if (rows("users").any { it.getString("username") == username }) fail(400, "用户名已存在")
        val id = rows("users").maxOf { it.getIntValue("id") } + 1
        val user = JSONObject.of("id", id, "username", username, "password", p["password"], "nickName", p["nickName"].orEmpty())
            .fluentPut("invitationCode", "U%05d".format(id)).fluentPut("vipLevel", "普通会员").fluentPut("freeDuration", 0)
        table("users").add(user)
        return login(user)
    }

    private fun login(user: JSONObject): JSONObject {
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = user
        return userBean(token, user)
    }

    private fun user(token: String?): JSONObject = tokens[token] ?: fail(401, "请先登录")

    private fun mine(name: String, token: String?): List<JSONObject> = user(token)["id"].let { id -> rows(name).filter { it["userId"] == id } }

    private fun userBean(token: String?, user: JSONObject) =
        JSONObject.of("token", token, "user", JSONObject(user).apply { remove("password") })

    private fun card(video: JSONObject) = JSONObject(video.filterKeys { it in listOf("id", "name", "pic", "remarks", "typeName") })

    private fun table(name: String): JSONArray = db.getJSONArray(name)

    private fun rows(name: String, parent: JSONObject = db) = parent.getJSONArray(name).filterIsInstance<JSONObject>()

    private fun fail(code: Int, message: String): Nothing = throw ApiError(code, message)

    private fun form(text: String?): Map<String, String> = text.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun multipart(body: ByteArray, type: String): Map<String, ByteArray> {
        val boundary = "--" + type.substringAfter("boundary=").trim('"')
        return String(body, Charsets.ISO_8859_1).split(boundary).drop(1).dropLast(1).associate { part ->
            val name = Regex(" name=\"([^\"]*)\"").find(part.substringBefore("\r\n\r\n"))?.groupValues?.get(1).orEmpty()
            name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
    }

    /** 支持 `Range: bytes=from-[to]`（续传用） */
    private fun send(ex: HttpExchange, bytes: ByteArray, type: String) {
        val range = Regex("bytes=(\\d+)-(\\d*)").find(ex.requestHeaders.getFirst("Range").orEmpty())
        val from = range?.groupValues?.get(1)?.toLong() ?: 0L
        val to = minOf(range?.groupValues?.get(2)?.toLongOrNull() ?: Long.MAX_VALUE, bytes.size - 1L)
        ex.responseHeaders.set("Content-Type", type)
        ex.responseHeaders.set("Accept-Ranges", "bytes")
        if (from > to) {
            ex.responseHeaders.set("Content-Range", "bytes */${bytes.size}")
            ex.sendResponseHeaders(416, -1)
            return
        }
        if (range != null) ex.responseHeaders.set("Content-Range", "bytes $from-$to/${bytes.size}")
        ex.sendResponseHeaders(if (range != null) 206 else 200, to - from + 1)
        ex.responseBody.write(bytes, from.toInt(), (to - from + 1).toInt())
    }

    private fun wav(seconds: Int): ByteArray {
        val n = 8000 * seconds
        val buffer = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN)
        buffer.put("RIFF".toByteArray()).putInt(36 + n).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
            .put("data".toByteArray()).putInt(n)
        repeat(n) { buffer.put((128 + 40 * sin(2 * Math.PI * 440 * it / 8000)).toInt().toByte()) }
        return buffer.array()
    }
}
