// Stand-in for the Supabase backend, a server that can't be had here. It answers the parts of
// Supabase's HTTP API that the app calls, on 127.0.0.1 at the port of the `supabase.url` setting:
// auth (sign-up with a mailed code that is printed here, verify, resend, password and
// refresh-token sign-in, user, logout), PostgREST tables (select with columns, eq/in filters,
// order and limit; insert; update and delete that return the rows they touched), the rpc
// merge_my_display_settings, and storage (upload, then download by public URL). It keeps what it
// is sent in memory and answers from it. Rows carry their user and team: a user reads the team's
// rows and changes or deletes only their own, as the backend's row-level security does.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.time.Instant
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class StandInSupabase private constructor(private val port: Int) {
    class User(val id: String, val email: String, var password: String, var confirmed: Boolean, val team: String)

    private class Refused(val status: Int, val body: JsonObject) : Exception()

    private val users = mutableMapOf<String, User>()
    private val sessions = mutableMapOf<String, String>()
    private val refreshTokens = mutableMapOf<String, String>()
    private val codes = mutableMapOf<String, String>()
    private val tables = mutableMapOf<String, MutableList<JsonObject>>()
    private val files = mutableMapOf<String, ByteArray>()
    private var http: HttpServer? = null

    val url = "http://127.0.0.1:$port"

    /** The last code mailed to each address. */
    val mailedCodes: Map<String, String> get() = synchronized(this) { codes.toMap() }

    fun start() = synchronized(this) {
        if (http != null) return
        http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { exchange -> serve(exchange) }
            executor = Executors.newCachedThreadPool()
            start()
        }
    }

    /** Closes the port, as when the phone has no signal; [start] opens it again. */
    fun stop() = synchronized(this) {
        http?.stop(0)
        http = null
    }

    fun reset() = synchronized(this) {
        users.clear(); sessions.clear(); refreshTokens.clear(); codes.clear(); tables.clear(); files.clear()
    }

    /** A confirmed account in [team], with its profile row; returns the user's id. */
    fun addUser(email: String, password: String, team: String = UUID.randomUUID().toString()): String = synchronized(this) {
        val user = User(UUID.randomUUID().toString(), email, password, true, team)
        users[email] = user
        rows("profiles") += profile(user)
        user.id
    }

    /** Stores rows as the backend holds them, past row-level security (test data). */
    fun seed(table: String, vararg row: JsonObject) = synchronized(this) { rows(table).addAll(row) }

    fun rows(table: String): MutableList<JsonObject> = tables.getOrPut(table) { mutableListOf() }

    fun file(path: String): ByteArray? = synchronized(this) { files[path] }

    private fun profile(user: User) = buildJsonObject {
        put("id", user.id)
        put("team_id", user.team)
        put("settings", JsonObject(emptyMap()))
    }

    private fun serve(exchange: HttpExchange) {
        val (status, body) = try {
            synchronized(this) { route(exchange) }
        } catch (e: Refused) {
            e.status to e.body.toString().toByteArray()
        } catch (e: Exception) {
            500 to error("internal", e.toString()).toString().toByteArray()
        }
        val type = if (exchange.requestURI.path.startsWith("/storage/v1/object/public/")) "image/jpeg" else "application/json"
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
        exchange.close()
    }

    private fun error(code: String, message: String, status: Int = 400) = buildJsonObject {
        put("code", status)
        put("error_code", code)
        put("msg", message)
        put("message", message)
    }

    private fun route(exchange: HttpExchange): Pair<Int, ByteArray> {
        val path = exchange.requestURI.rawPath
        val query = params(exchange.requestURI.rawQuery)
        val input = exchange.requestBody.readBytes()
        val json = { Json.parseToJsonElement(input.decodeToString().ifEmpty { "{}" }) }
        val ok = { element: JsonElement -> 200 to element.toString().toByteArray() }
        return when {
            path == "/auth/v1/signup" -> ok(signUp(json().jsonObject))
            path == "/auth/v1/verify" -> ok(verify(json().jsonObject))
            path == "/auth/v1/resend" -> ok(mail(json().jsonObject.text("email").orEmpty()))
            path == "/auth/v1/token" -> ok(token(query["grant_type"].orEmpty(), json().jsonObject))
            path == "/auth/v1/user" -> ok(userJson(caller(exchange) ?: throw Refused(401, error("no_authorization", "Not signed in", 401))))
            path == "/auth/v1/logout" -> {
                // Logout in this stub forgets only the access token and leaves the user's refresh
                // tokens usable, unlike Supabase, where logging out also revokes them.
                exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let(sessions::remove)
                204 to ByteArray(0)
            }
            path.startsWith("/rest/v1/rpc/") -> rpc(path.removePrefix("/rest/v1/rpc/"), caller(exchange), json().jsonObject)
            path.startsWith("/rest/v1/") -> table(exchange, path.removePrefix("/rest/v1/"), query, input)
            path.startsWith("/storage/v1/object/public/") ->
                200 to (files[decode(path.removePrefix("/storage/v1/object/public/"))]
                    ?: throw Refused(404, error("not_found", "Object not found", 404)))
            path.startsWith("/storage/v1/object/") -> upload(exchange, decode(path.removePrefix("/storage/v1/object/")), input)
            else -> throw Refused(404, error("not_found", "No route $path", 404))
        }
    }

    // ---- auth ----

    private fun signUp(body: JsonObject): JsonObject {
        val email = body.text("email").orEmpty()
        val existing = users[email]
        if (existing != null && existing.confirmed) throw Refused(422, error("user_already_exists", "User already registered", 422))
        val user = User(UUID.randomUUID().toString(), email, body.text("password").orEmpty(), false, UUID.randomUUID().toString())
        users[email] = user
        rows("profiles").removeAll { it.text("id") == existing?.id }
        rows("profiles") += profile(user)
        mail(email)
        return userJson(user)
    }

    private fun mail(email: String): JsonObject {
        val code = (100000..999999).random().toString()
        codes[email] = code
        println("[stand-in backend] mail to $email: your code is $code")
        return JsonObject(emptyMap())
    }

    private fun verify(body: JsonObject): JsonObject {
        val user = users[body.text("email").orEmpty()]
        if (user == null || codes[user.email] != body.text("token")) {
            throw Refused(403, error("otp_expired", "Token has expired or is invalid", 403))
        }
        codes.remove(user.email)
        user.confirmed = true
        return session(user)
    }

    private fun token(grant: String, body: JsonObject): JsonObject = when (grant) {
        "password" -> {
            val user = users[body.text("email").orEmpty()]?.takeIf { it.password == body.text("password") }
                ?: throw Refused(400, error("invalid_credentials", "Invalid login credentials"))
            if (!user.confirmed) throw Refused(400, error("email_not_confirmed", "Email not confirmed"))
            session(user)
        }
        "refresh_token" -> {
            val id = refreshTokens.remove(body.text("refresh_token").orEmpty())
                ?: throw Refused(400, error("refresh_token_not_found", "Invalid Refresh Token"))
            session(users.values.first { it.id == id })
        }
        else -> throw Refused(400, error("unsupported_grant_type", "Unsupported grant type $grant"))
    }

    private fun session(user: User): JsonObject {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        sessions[access] = user.id
        refreshTokens[refresh] = user.id
        return buildJsonObject {
            put("access_token", access)
            put("token_type", "bearer")
            // Access tokens here are random UUIDs that stay valid until logout, whatever
            // expires_in says, unlike Supabase, which issues signed JWTs that stop working once
            // they expire.
            put("expires_in", 3600)
            put("refresh_token", refresh)
            put("user", userJson(user))
        }
    }

    private fun userJson(user: User) = buildJsonObject {
        put("id", user.id)
        put("aud", "authenticated")
        put("role", "authenticated")
        put("email", user.email)
        if (user.confirmed) put("email_confirmed_at", Instant.now().toString())
        put("created_at", Instant.now().toString())
        put("app_metadata", buildJsonObject { put("provider", "email") })
        put("user_metadata", JsonObject(emptyMap()))
    }

    private fun caller(exchange: HttpExchange): User? =
        exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            ?.let(sessions::get)?.let { id -> users.values.firstOrNull { it.id == id } }

    // ---- PostgREST ----

    private fun visible(table: String, row: JsonObject, user: User): Boolean = when (table) {
        "profiles" -> row.text("id") == user.id || row.text("team_id") == user.team
        "notifications" -> row.text("user_id") == user.id
        else -> row.text("team_id") == user.team || row.text("user_id") == user.id
    }

    private fun owned(table: String, row: JsonObject, user: User): Boolean =
        if (table == "profiles") row.text("id") == user.id else row.text("user_id") == user.id

    private fun table(exchange: HttpExchange, name: String, query: Map<String, String>, input: ByteArray): Pair<Int, ByteArray> {
        val user = caller(exchange) ?: throw Refused(401, error("42501", "permission denied for table $name", 401))
        val rows = rows(name)
        val matching = { rows.filter { visible(name, it, user) && matches(it, query) } }
        val touched: List<JsonObject> = when (exchange.requestMethod) {
            "GET" -> return 200 to JsonArray(sorted(matching(), query).map { project(it, query["select"]) }).toString().toByteArray()
            "POST" -> {
                val sent = Json.parseToJsonElement(input.decodeToString())
                (if (sent is JsonArray) sent.map { it.jsonObject } else listOf(sent.jsonObject)).map { row ->
                    val id = row["id"]?.jsonPrimitive?.contentOrNull ?: UUID.randomUUID().toString()
                    // In this stub any insert whose id already exists is refused with 409, and
                    // on_conflict and a Prefer resolution are ignored, unlike PostgREST, which
                    // upserts when asked to merge duplicates.
                    if (rows.any { it.text("id") == id }) {
                        throw Refused(409, buildJsonObject {
                            put("code", "23505")
                            put("details", "Key (id)=($id) already exists.")
                            put("hint", JsonNull)
                            put("message", "duplicate key value violates unique constraint \"${name}_pkey\"")
                        })
                    }
                    JsonObject(buildJsonObject {
                        put("id", id)
                        put("user_id", user.id)
                        put("team_id", user.team)
                        put("created_at", Instant.now().toString())
                    } + row).also { rows += it }
                }
            }
            "PATCH" -> {
                val change = Json.parseToJsonElement(input.decodeToString()).jsonObject
                matching().filter { owned(name, it, user) }.map { old ->
                    JsonObject(old + change).also { rows[rows.indexOf(old)] = it }
                }
            }
            "DELETE" -> matching().filter { owned(name, it, user) }.also { gone -> rows.removeAll(gone) }
            else -> throw Refused(405, error("method", "Method not allowed", 405))
        }
        val representation = exchange.requestHeaders["Prefer"].orEmpty().any { "return=representation" in it }
        val status = if (exchange.requestMethod == "POST") 201 else 200
        // Without return=representation this stub answers 204 even for an insert, where PostgREST
        // answers an insert with 201 and an empty body.
        return if (representation) status to JsonArray(touched.map { project(it, query["select"]) }).toString().toByteArray()
        else 204 to ByteArray(0)
    }

    private fun matches(row: JsonObject, query: Map<String, String>): Boolean = query.all { (key, condition) ->
        when {
            // In this stub offset is skipped as a filter and never applied, unlike PostgREST,
            // which skips that many rows.
            key in setOf("select", "order", "limit", "offset", "columns", "on_conflict") -> true
            condition.startsWith("eq.") -> row.text(key) == condition.removePrefix("eq.")
            condition.startsWith("in.(") -> row.text(key) in condition.removePrefix("in.(").removeSuffix(")")
                .split(',').map { it.trim('"') }
            else -> throw Refused(400, error("PGRST100", "Unsupported filter $key=$condition"))
        }
    }

    private fun sorted(rows: List<JsonObject>, query: Map<String, String>): List<JsonObject> {
        var result = rows
        query["order"]?.split(',')?.reversed()?.forEach { term ->
            val parts = term.split('.')
            val key = { row: JsonObject -> row.text(parts[0]) }
            // Ordering compares values as text in this stub, so 10 sorts before 9, unlike
            // PostgREST, which orders by the column's type.
            val byValue = compareBy<JsonObject, String?>(nullsLast()) { key(it) }
            result = result.sortedWith(if (parts.getOrNull(1) == "desc") byValue.reversed() else byValue)
        }
        return query["limit"]?.toInt()?.let { result.take(it) } ?: result
    }

    private fun project(row: JsonObject, select: String?): JsonObject {
        val columns = select?.split(',')?.map { it.trim('"', ' ') }
        return if (columns == null || "*" in columns) row else JsonObject(row.filterKeys { it in columns })
    }

    private fun rpc(name: String, user: User?, body: JsonObject): Pair<Int, ByteArray> {
        if (name != "merge_my_display_settings" || user == null) throw Refused(404, error("PGRST202", "No function $name", 404))
        val profiles = rows("profiles")
        val index = profiles.indexOfFirst { it.text("id") == user.id }
        val old = profiles[index]
        val settings = old["settings"] as? JsonObject ?: JsonObject(emptyMap())
        fun merged(key: String, values: JsonElement?) =
            JsonObject((settings[key] as? JsonObject ?: JsonObject(emptyMap())) + (values as? JsonObject ?: JsonObject(emptyMap())))
        val newSettings = JsonObject(settings + mapOf(
            "display" to merged("display", body["p_values"]),
            "display_meta" to merged("display_meta", body["p_meta"]),
        ))
        profiles[index] = JsonObject(old + ("settings" to newSettings))
        return 204 to ByteArray(0)
    }

    // ---- storage ----

    private fun upload(exchange: HttpExchange, key: String, bytes: ByteArray): Pair<Int, ByteArray> {
        caller(exchange) ?: throw Refused(403, error("Unauthorized", "Not signed in", 403))
        val upsert = exchange.requestHeaders.getFirst("x-upsert") == "true"
        if (key in files && !upsert) throw Refused(400, error("Duplicate", "The resource already exists", 409))
        files[key] = bytes
        return 200 to buildJsonObject {
            put("Id", UUID.randomUUID().toString())
            put("Key", key)
        }.toString().toByteArray()
    }

    private fun params(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split('=', limit = 2) + "").take(2)
            decode(k) to decode(v)
        }

    private fun decode(s: String) = URLDecoder.decode(s, Charsets.UTF_8)

    private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

    companion object {
        private var running: StandInSupabase? = null

        /** The one stand-in of this JVM, listening at the port of the `supabase.url` setting. */
        @JvmStatic
        @Synchronized
        fun shared(): StandInSupabase = running ?: StandInSupabase(URI(System.getProperty("supabase.url")).port)
            .also { running = it; it.start() }
    }
}
