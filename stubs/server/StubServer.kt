// Stand-in for the app's REST backend (base path prod/api/Pulse/), which cannot be had here: a small
// HTTP server on 127.0.0.1 that answers every endpoint the app calls from seed.json plus what the
// app posts. This file: HTTP, routing, login and tokens, JSON helpers.
package stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** One request as received: path relative to the base path, segments and query decoded. */
data class Received(val method: String, val path: String, val query: Map<String, String>, val body: String)

class HttpError(val code: Int, message: String) : Exception(message)

class Req(val params: List<String>, val query: Map<String, String>, val body: String) {
    fun p(i: Int) = params[i]
    fun long(i: Int) = params[i].trim().toLongOrNull() ?: throw HttpError(400, "Invalid code '${params[i]}'")
    fun json(): JsonObject = try {
        JsonParser.parseString(body).asJsonObject
    } catch (e: Exception) {
        throw HttpError(400, "The request body must be a JSON object")
    }
}

private class Route(val method: String, val pattern: List<String>, val handler: (Req) -> Any?)

class StubServer(seed: File = File("stubs/server/seed.json")) {
    internal val world = World(seed)
    private val routes = mutableListOf<Route>()
    private val tokens = ConcurrentHashMap<String, Long>()
    private var server: HttpServer? = null

    /** Every request received, oldest first. */
    val received: MutableList<Received> = CopyOnWriteArrayList()

    /** User/DetailsV1 answers 422 when the appVersion sent is below this. */
    var minAppVersion: Int = world.minAppVersion
    val port: Int get() = server!!.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port$BASE"

    init {
        on("POST", "User/Authenticate") { r ->
            val (user, emp) = login(r)
            mapOf(
                "authentication" to mapOf("EmployeeCode" to emp.code, "EmployeeName" to emp.name, "Designation" to emp.designation),
                "rights" to user.rights,
                "token" to newToken(user.code)
            )
        }
        on("POST", "User/DetailsV1") { r -> details(r) }
        on("POST", "User/Details/{}") { r -> details(r) }
        teamRoutes(world)
        salesRoutes(world)
    }

    fun start(port: Int = 0): StubServer {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Forgets every token handed out, so the next call with one gets 401. */
    fun revokeTokens() = tokens.clear()

    internal fun on(method: String, path: String, handler: (Req) -> Any?) {
        routes.add(Route(method, path.split("/"), handler))
    }

    private fun login(r: Req): Pair<User, Employee> {
        val body = r.json()
        val user = body.long("userCode")?.let { world.users[it] }
        if (user == null || user.password != body.str("userPassword")) {
            throw HttpError(401, "Invalid user code or password")
        }
        return user to world.emp(user.code)
    }

    private fun details(r: Req): Any {
        val (user, _) = login(r)
        val version = r.json().long("appVersion") ?: 0
        if (version < minAppVersion) {
            throw HttpError(422, "A new version of Premier Pulse is available. Please update the app to version $minAppVersion to continue.")
        }
        return mapOf(
            "rights" to user.rights,
            "allowedBranches" to user.branches.map { world.branch(it) }
                .map { mapOf("BranchCode" to it.code, "BranchName" to it.name, "isSelected" to false) },
            "token" to newToken(user.code)
        )
    }

    internal fun newToken(code: Long) = UUID.randomUUID().toString().also { tokens[it] = code }

    private fun handle(ex: HttpExchange) {
        val rawPath = ex.requestURI.rawPath
        val rel = rawPath.removePrefix(BASE)
        val segs = rel.split("/").map { URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") }
            .let { if (it.size > 1 && it.last().isEmpty()) it.dropLast(1) else it }
        val query = (ex.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        received.add(Received(ex.requestMethod, segs.joinToString("/"), query, body))
        val (code, out) = try {
            val route = routes.firstOrNull { r ->
                rawPath.startsWith(BASE) && r.method == ex.requestMethod && r.pattern.size == segs.size &&
                    r.pattern.indices.all { r.pattern[it] == "{}" || r.pattern[it] == segs[it] }
            } ?: throw HttpError(404, "No endpoint ${ex.requestMethod} $rel")
            if (!route.pattern[0].startsWith("User")) authorize(ex.requestHeaders.getFirst("Authorization"))
            val params = route.pattern.indices.filter { route.pattern[it] == "{}" }.map { segs[it] }
            200 to route.handler(Req(params, query, body))
        } catch (e: HttpError) {
            e.code to mapOf("statusCode" to e.code, "message" to e.message)
        } catch (e: Exception) {
            500 to mapOf("statusCode" to 500, "message" to (e.message ?: e.toString()))
        }
        val bytes = gson.toJson(out).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun authorize(header: String?) {
        val token = header?.trim()?.takeIf { it.startsWith("bearer ", ignoreCase = true) }?.substring(7)?.trim()
        if (token == null || !tokens.containsKey(token)) throw HttpError(401, "Authorization has been denied for this request.")
    }

    companion object {
        const val BASE = "/prod/api/Pulse/"
        private val gson = GsonBuilder().disableHtmlEscaping().create()
    }
}

/** Whole amounts without decimals ("0", "2340"), others with two. */
fun money(d: Double): String =
    if (Math.abs(d - Math.rint(d)) < 0.005) Math.rint(d).toLong().toString() else String.format(Locale.US, "%.2f", d)

fun pct(part: Double, whole: Double): String =
    String.format(Locale.US, "%.2f%%", if (whole == 0.0) 0.0 else part / whole * 100)

fun JsonObject.str(k: String): String = get(k)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
fun JsonObject.long(k: String): Long? = runCatching { get(k).asLong }.getOrNull()
fun JsonObject.num(k: String): Double = runCatching { get(k).asDouble }.getOrDefault(0.0)
fun JsonObject.list(k: String): List<JsonObject> =
    get(k)?.takeIf { it.isJsonArray }?.asJsonArray?.filter { it.isJsonObject }?.map { it.asJsonObject }
        ?: throw HttpError(400, "The request body needs a \"$k\" list")

fun main(args: Array<String>) {
    println(StubServer().start(args.firstOrNull()?.toInt() ?: 0).baseUrl)
}
