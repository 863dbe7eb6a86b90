// Stand-in for the VibeChat backend (not the real server): HTTP server on 127.0.0.1, routing, helpers and main.
package stubs.backend

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.system.exitProcess

/**
 * The stand-in backend. All state is in memory and lives as long as the object.
 *
 * @param adminPassword password of the admin account (ADMIN_EMAIL), which exists from the start
 * @param failOpenMeteo when true, GET /v1/forecast answers 503 so that the app falls back to met.no
 * @param updateVersionCode / updateVersionName / updateForce / updateDownloadUrl / updateMessage
 *        what GET /api/app/update announces
 * @param clock time source in epoch milliseconds (expiries, timestamps, weather hour)
 */
class StubBackend @JvmOverloads constructor(
    adminPassword: String,
    failOpenMeteo: Boolean = false,
    val updateVersionCode: Int = 54,
    val updateVersionName: String = "5.4",
    val updateForce: Boolean = false,
    val updateDownloadUrl: String = "",
    val updateMessage: String = "",
    private val clock: () -> Long = { System.currentTimeMillis() }
) {
    @Volatile
    var failOpenMeteo: Boolean = failOpenMeteo

    internal val store = Store(clock)
    private val router = Router()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    init {
        require(adminPassword.isNotBlank()) { "admin password is required" }
        val admin = Account(ADMIN_EMAIL, "Support", store.now())
        store.setPassword(admin, adminPassword)
        store.accounts[ADMIN_EMAIL] = admin

        AuthRoutes(store, this).register(router)
        ChatRoutes(store).register(router)
        GroupRoutes(store).register(router)
        AdminRoutes(store).register(router)
        CallAndWebRoutes(store).register(router)
        MediaRoutes(store).register(router)
        WeatherRoutes(this, clock).register(router)
    }

    /** http://127.0.0.1:PORT once started. */
    val baseUrl: String
        get() = "http://127.0.0.1:" + (server?.address?.port ?: error("StubBackend is not started"))

    /** Pushes recorded by POST /api/push/send, oldest first: {targetEmail, title, body, type, chatId, extras}. */
    val pushes: List<JSONObject>
        get() = synchronized(store) { store.pushes.map { JSONObject(it.toString()) } }

    fun start(port: Int = 0): StubBackend {
        check(server == null) { "already started" }
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        val pool = Executors.newFixedThreadPool(8) { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
        http.executor = pool
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        server = http
        executor = pool
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun handle(exchange: HttpExchange) {
        val res = try {
            val raw = exchange.requestBody.readAllBytes()
            val host = exchange.requestHeaders.getFirst("Host")?.trim().orEmpty()
            val base = if (host.isNotEmpty()) "http://$host" else baseUrl
            val req = Req(
                method = exchange.requestMethod.uppercase(),
                segments = splitPath(exchange.requestURI.rawPath ?: "/"),
                query = parseQuery(exchange.requestURI.rawQuery),
                headers = exchange.requestHeaders,
                raw = raw,
                baseUrl = base
            )
            synchronized(store) {
                store.lastRequestAt = store.clockNow()
                router.dispatch(req)
            }
        } catch (e: ApiError) {
            errorRes(e)
        } catch (e: Exception) {
            jsonRes(JSONObject().put("ok", false).put("error", "internal error: ${e.message}"), 500)
        }
        try {
            exchange.responseHeaders.set("Content-Type", res.contentType)
            if (exchange.requestMethod.equals("HEAD", ignoreCase = true)) {
                exchange.sendResponseHeaders(res.status, -1)
            } else {
                exchange.sendResponseHeaders(res.status, if (res.bytes.isEmpty()) -1 else res.bytes.size.toLong())
                if (res.bytes.isNotEmpty()) exchange.responseBody.use { it.write(res.bytes) }
            }
        } finally {
            exchange.close()
        }
    }

    private fun splitPath(rawPath: String): List<String> =
        rawPath.split("/").filter { it.isNotEmpty() }.map { decode(it.replace("+", "%2B")) }

    private fun parseQuery(raw: String?): Map<String, String> {
        if (raw.isNullOrEmpty()) return emptyMap()
        val out = LinkedHashMap<String, String>()
        for (pair in raw.split("&")) {
            if (pair.isEmpty()) continue
            val key = decode(pair.substringBefore("="))
            val value = if (pair.contains("=")) decode(pair.substringAfter("=")) else ""
            if (!out.containsKey(key)) out[key] = value
        }
        return out
    }

    private fun decode(value: String): String =
        try {
            URLDecoder.decode(value, StandardCharsets.UTF_8)
        } catch (_: IllegalArgumentException) {
            value
        }
}

// ---------------------------------------------------------------- requests and replies

class Req(
    val method: String,
    val segments: List<String>,
    val query: Map<String, String>,
    val headers: Headers,
    val raw: ByteArray,
    /** http://HOST as the client reached this server (for URLs handed back). */
    val baseUrl: String
) {
    val params = HashMap<String, String>()

    val body: JSONObject by lazy {
        val text = String(raw, StandardCharsets.UTF_8).trim()
        if (text.isEmpty()) {
            JSONObject()
        } else {
            try {
                JSONObject(text)
            } catch (_: Exception) {
                throw ApiError(400, "invalid JSON body")
            }
        }
    }

    fun p(name: String): String = params[name].orEmpty()

    fun q(name: String): String = query[name]?.trim().orEmpty()

    fun qEmail(name: String): String = normEmail(query[name])

    fun qInt(name: String, default: Int): Int = query[name]?.trim()?.toIntOrNull() ?: default

    fun qDouble(name: String): Double? = query[name]?.trim()?.toDoubleOrNull()

    fun b(name: String): String {
        val v = body.opt(name)
        return if (v == null || v == JSONObject.NULL) "" else v.toString().trim()
    }

    fun bEmail(name: String): String = normEmail(b(name))

    fun bHas(name: String): Boolean = body.has(name) && !body.isNull(name)

    fun bBool(name: String, default: Boolean): Boolean =
        when (val v = body.opt(name)) {
            is Boolean -> v
            is Number -> v.toInt() != 0
            is String -> v.trim().equals("true", ignoreCase = true) || v.trim() == "1"
            else -> default
        }

    fun bLong(name: String, default: Long): Long =
        when (val v = body.opt(name)) {
            is Number -> v.toLong()
            is String -> v.trim().toLongOrNull() ?: default
            else -> default
        }

    fun header(name: String): String = headers.getFirst(name)?.trim().orEmpty()
}

class Res(val status: Int, val bytes: ByteArray, val contentType: String)

fun jsonRes(obj: Any, status: Int = 200): Res =
    Res(status, obj.toString().toByteArray(StandardCharsets.UTF_8), "application/json; charset=utf-8")

fun ok(): JSONObject = JSONObject().put("ok", true)

fun okRes(build: JSONObject.() -> Unit = {}): Res = jsonRes(ok().apply(build))

fun errorRes(e: ApiError): Res {
    val body = JSONObject().put("ok", false).put("error", e.message ?: "error")
    e.extra?.let { extra -> extra.keys().forEach { key -> body.put(key, extra.get(key)) } }
    return jsonRes(body, e.status)
}

/** Throws 400 "<field> required" when the value is blank. */
fun need(value: String, field: String): String = value.ifBlank { throw ApiError(400, "$field required") }

/** Routes by method and path pattern ("/api/chats/{id}/read"); the pattern with more literal parts wins. */
class Router {
    private class Route(val method: String, val parts: List<String>, val handler: (Req) -> Res) {
        val literals = parts.count { !it.startsWith("{") }
    }

    private val routes = ArrayList<Route>()

    fun add(method: String, pattern: String, handler: (Req) -> Res) {
        routes.add(Route(method, pattern.split("/").filter { it.isNotEmpty() }, handler))
    }

    fun get(pattern: String, handler: (Req) -> Res) = add("GET", pattern, handler)
    fun post(pattern: String, handler: (Req) -> Res) = add("POST", pattern, handler)
    fun delete(pattern: String, handler: (Req) -> Res) = add("DELETE", pattern, handler)
    fun patch(pattern: String, handler: (Req) -> Res) = add("PATCH", pattern, handler)

    fun dispatch(req: Req): Res {
        val matches = routes.mapNotNull { route -> match(route, req.segments)?.let { route to it } }
        if (matches.isEmpty()) throw ApiError(404, "not found")
        val method = if (req.method == "HEAD") "GET" else req.method
        val forMethod = matches.filter { it.first.method == method }
        if (forMethod.isEmpty()) throw ApiError(405, "method not allowed")
        val (route, params) = forMethod.maxByOrNull { it.first.literals }!!
        req.params.putAll(params)
        return route.handler(req)
    }

    private fun match(route: Route, segments: List<String>): Map<String, String>? {
        if (route.parts.size != segments.size) return null
        val params = HashMap<String, String>()
        for (i in segments.indices) {
            val part = route.parts[i]
            if (part.startsWith("{")) {
                params[part.trim('{', '}')] = segments[i]
            } else if (part != segments[i]) {
                return null
            }
        }
        return params
    }
}

// ---------------------------------------------------------------- main

/**
 * Runs the stand-in on its own: `[PORT] [--port=N] [--admin-password=...] [--fail-open-meteo]
 * [--update-version-code=N] [--update-version-name=S] [--update-force] [--update-download-url=U]
 * [--update-message=M]`. The admin password may also come from VIBECHAT_ADMIN_PASSWORD.
 */
fun main(args: Array<String>) {
    var port = 8080
    var adminPassword = System.getenv("VIBECHAT_ADMIN_PASSWORD").orEmpty()
    var failOpenMeteo = false
    var versionCode = 54
    var versionName = "5.4"
    var force = false
    var downloadUrl = ""
    var message = ""
    for (arg in args) {
        when {
            arg.startsWith("--port=") -> port = arg.substringAfter("=").toInt()
            arg.startsWith("--admin-password=") -> adminPassword = arg.substringAfter("=")
            arg == "--fail-open-meteo" || arg == "--failOpenMeteo" -> failOpenMeteo = true
            arg.startsWith("--update-version-code=") -> versionCode = arg.substringAfter("=").toInt()
            arg.startsWith("--update-version-name=") -> versionName = arg.substringAfter("=")
            arg == "--update-force" -> force = true
            arg.startsWith("--update-download-url=") -> downloadUrl = arg.substringAfter("=")
            arg.startsWith("--update-message=") -> message = arg.substringAfter("=")
            arg.toIntOrNull() != null -> port = arg.toInt()
            else -> {
                System.err.println("unknown argument: $arg")
                exitProcess(2)
            }
        }
    }
    if (adminPassword.isBlank()) {
        System.err.println("admin password missing: pass --admin-password=... or set VIBECHAT_ADMIN_PASSWORD")
        exitProcess(2)
    }
    val backend = StubBackend(
        adminPassword = adminPassword,
        failOpenMeteo = failOpenMeteo,
        updateVersionCode = versionCode,
        updateVersionName = versionName,
        updateForce = force,
        updateDownloadUrl = downloadUrl,
        updateMessage = message
    ).start(port)
    Runtime.getRuntime().addShutdownHook(Thread { backend.stop() })
    println("VibeChat stand-in backend listening on ${backend.baseUrl} (admin: $ADMIN_EMAIL)")
    Thread.currentThread().join()
}
