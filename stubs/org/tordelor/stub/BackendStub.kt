/*
 * Stands in for the app's backend HTTP API (the server app.network.api.* talks to), which can't be
 * had here. A small server on loopback (JDK com.sun.net.httpserver) that answers the endpoints the
 * app calls, computing each answer from the catalogue it is given (titles with genres, years,
 * seasons and episodes, stream nodes and torrent sources) and from its own state: device codes a
 * person confirms, access tokens that expire, refresh tokens that rotate, watch progress, watchlist
 * and player preferences per user. Lists are paged and filtered, search matches titles. A progress
 * entry carries its episode's season, number and title, and completedAt once 95 % is watched.
 *
 * Device code: POST api/auth/device/code gives a code; POST api/auth/device/token answers 428 until
 * the code is confirmed (POST stub/activate?code=USERCODE, or open activate?code=USERCODE), then
 * 200 with a token pair once; 400 for an unknown or expired code. Every api/users/... and
 * api/stream/... call, and api/auth/logout, needs a live access token and gets 401 otherwise;
 * api/auth/refresh swaps a refresh token for a new pair (401 for an unknown one). POST stub/expire-tokens ends every access
 * token at once, so the next call shows the refresh.
 *
 * Torrent files: GET torrents/NAME (a source's torrentUrl) answers the .torrent NAME of the
 * libtorrent stand-in's seed folder (system property libtorrent.stub.seeds), 404 when it has none.
 *
 * Media: GET media/PATH (a stream node's URL, {base}media/<slug>/index.m3u8) answers the file PATH
 * of the media folder (system property backend.stub.media, default ./media) as it lies there, with
 * a content type by its extension (an HLS playlist and its segments, or a plain file); 404 when it
 * has none, so a node without files fails as a dead node does.
 *
 * Start: `mvn -B -o compile -q` then
 *   java -cp "target/classes:$(cat target/classpath.txt)" org.tordelor.stub.BackendStubKt [port] [catalogue.json]
 * (see stubs/README.md). The app reaches it through the api_base_url setting or the
 * tordelor.api.baseUrl system property.
 */
package org.tordelor.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class BackendStub(
    /** The titles it serves: ContentItemResponse fields plus seasons, streams and sources. */
    catalogue: List<JsonObject>,
    private val accessTtlMillis: Long = 15 * 60_000L,
    private val codeTtlSeconds: Int = 600,
    private val pollIntervalSeconds: Int = 5,
) {
    private val titles: List<JsonObject> = catalogue

    private class DeviceCodeState(val deviceCode: String, val userCode: String, val expiresAt: Long) {
        @Volatile var userId: String? = null
        @Volatile var redeemed = false
    }

    private val deviceCodes = ConcurrentHashMap<String, DeviceCodeState>()
    private val accessTokens = ConcurrentHashMap<String, Pair<String, Long>>()
    private val refreshTokens = ConcurrentHashMap<String, String>()
    private val watchlists = ConcurrentHashMap<String, MutableList<Pair<String, Long>>>()
    private val progress = ConcurrentHashMap<String, MutableMap<String, JsonObject>>()
    private val preferences = ConcurrentHashMap<String, JsonObject>()
    private val profiles = ConcurrentHashMap<String, JsonObject>()
    val playbackEvents: MutableList<JsonObject> = java.util.Collections.synchronizedList(mutableListOf())

    /** Counts per path of the calls it has answered (counted once the answer is made), e.g. "api/auth/refresh". */
    val calls = ConcurrentHashMap<String, Int>()

    var port: Int = 0
        private set

    /** Where the app points api_base_url: ends with "/", as the relative "api/..." paths need. */
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    fun start(port: Int = 0): BackendStub {
        val bound = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        bound.createContext("/") { exchange -> handle(exchange) }
        bound.executor = java.util.concurrent.Executors.newCachedThreadPool { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
        bound.start()
        running = bound
        this.port = bound.address.port
        return this
    }

    private var running: HttpServer? = null

    fun stop() {
        running?.stop(0)
    }

    /** What a person does on the activation page: ties the user code to an account. */
    fun confirm(userCode: String, userId: String = "user-1"): Boolean {
        val state = deviceCodes.values.firstOrNull { it.userCode.equals(userCode, ignoreCase = true) } ?: return false
        if (System.currentTimeMillis() > state.expiresAt) return false
        state.userId = userId
        return true
    }

    /** Ends every access token, as time would; refresh tokens stay valid. */
    fun expireAccessTokens() {
        accessTokens.replaceAll { _, (user, _) -> user to 0L }
    }

    // ----- HTTP -----

    private class Reply(val status: Int, val body: JsonElement? = null, val html: String? = null)

    private fun handle(exchange: HttpExchange) {
        // A catalogue source's torrentUrl ({base}torrents/NAME): the .torrent of that name in the
        // libtorrent stand-in's seed folder, whose files that stand-in's swarm serves.
        val requested = exchange.requestURI.path.trim('/')
        if (requested.startsWith("torrents/")) {
            val file = File(System.getProperty("libtorrent.stub.seeds", "seeds"), File(requested).name)
            val bytes = if (file.isFile) file.readBytes() else ByteArray(0)
            exchange.responseHeaders.add("Content-Type", "application/x-bittorrent")
            exchange.sendResponseHeaders(if (file.isFile) 200 else 404, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
            exchange.close()
            return
        }
        if (requested.startsWith("media/")) {
            serveMedia(exchange, requested.removePrefix("media/"))
            return
        }
        val reply = try {
            val path = exchange.requestURI.path.trim('/')
            route(exchange.requestMethod, path, query(exchange.requestURI.rawQuery), exchange)
                .also { calls.merge(path, 1, Int::plus) }
        } catch (e: Exception) {
            Reply(500, error("INTERNAL", e.toString()))
        }
        val bytes = when {
            reply.html != null -> reply.html.toByteArray()
            // Catalogue URLs (posters, stream nodes, torrents) are written "{base}..." and served from here.
            reply.body != null -> reply.body.toString().replace("{base}", baseUrl).toByteArray()
            else -> ByteArray(0)
        }
        exchange.responseHeaders.add("Content-Type", if (reply.html != null) "text/html; charset=utf-8" else "application/json")
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    /** A stream node's file [path] under the media folder, sent whole; nothing outside that folder. */
    private fun serveMedia(exchange: HttpExchange, path: String) {
        val root = File(System.getProperty("backend.stub.media", "media")).canonicalFile
        val file = File(root, path).canonicalFile
        val found = file.isFile && file.path.startsWith(root.path + File.separator)
        exchange.responseHeaders.add("Content-Type", when (file.extension.lowercase()) {
            "m3u8" -> "application/vnd.apple.mpegurl"
            "ts" -> "video/mp2t"
            "aac" -> "audio/aac"
            "mp3" -> "audio/mpeg"
            "mp4", "m4s" -> "video/mp4"
            "vtt" -> "text/vtt"
            else -> "application/octet-stream"
        })
        exchange.sendResponseHeaders(if (found) 200 else 404, if (found) file.length() else -1)
        if (found && exchange.requestMethod != "HEAD") exchange.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
        exchange.close()
    }

    private fun query(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val key = it.substringBefore('=')
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    private fun body(exchange: HttpExchange): JsonObject {
        val text = exchange.requestBody.readBytes().decodeToString()
        return if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text).jsonObject
    }

    private fun error(code: String, message: String) = buildJsonObject {
        put("code", code)
        put("message", message)
    }

    /** The user the request's bearer token belongs to, or null when it is missing, unknown or expired. */
    private fun user(exchange: HttpExchange): String? {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ") ?: return null
        val (user, expiresAt) = accessTokens[token] ?: return null
        return user.takeIf { System.currentTimeMillis() < expiresAt }
    }

    private fun issueTokens(userId: String): JsonObject {
        val access = "at-" + UUID.randomUUID()
        val refresh = "rt-" + UUID.randomUUID()
        accessTokens[access] = userId to System.currentTimeMillis() + accessTtlMillis
        refreshTokens[refresh] = userId
        return buildJsonObject {
            put("accessToken", access)
            put("refreshToken", refresh)
        }
    }

    private val unauthorized = Reply(401, error("AUTH_REQUIRED", "Access token missing or expired"))

    private fun route(method: String, path: String, q: Map<String, String>, ex: HttpExchange): Reply {
        val parts = path.split('/')
        return when {
            path == "activate" || path == "stub/activate" -> activate(method, q)
            path == "stub/expire-tokens" && method == "POST" -> {
                expireAccessTokens()
                Reply(204)
            }
            parts.firstOrNull() != "api" -> Reply(404, error("NOT_FOUND", path))
            parts.getOrNull(1) == "auth" -> auth(parts.drop(2).joinToString("/"), ex)
            parts.getOrNull(1) == "users" -> user(ex)?.let { users(method, parts.drop(3), q, it, ex) } ?: unauthorized
            parts.getOrNull(1) == "stream" -> user(ex)?.let { stream(parts.drop(2)) } ?: unauthorized
            path == "api/playback/events" && method == "POST" -> {
                playbackEvents += body(ex)
                Reply(204)
            }
            path == "api/featured" -> Reply(200, list(titles.filter { it.bool("featured") }.take(q.int("limit") ?: 5)))
            path == "api/search" -> search(q)
            else -> catalogue(parts.drop(1), q)
        }
    }

    private fun activate(method: String, q: Map<String, String>): Reply {
        val code = q["code"].orEmpty()
        if (method == "GET" && code.isEmpty()) {
            return Reply(200, html = "<form method=get><input name=code placeholder=\"Код с экрана\"><button>Подтвердить</button></form>")
        }
        val ok = confirm(code)
        return if (method == "GET") {
            Reply(if (ok) 200 else 404, html = if (ok) "Приставка подключена" else "Код не найден или истёк")
        } else {
            Reply(if (ok) 204 else 404, if (ok) null else error("CODE_NOT_FOUND", "Unknown or expired user code"))
        }
    }

    private fun auth(action: String, ex: HttpExchange): Reply = when (action) {
        "device/code" -> {
            body(ex)
            val state = DeviceCodeState(
                deviceCode = UUID.randomUUID().toString(),
                userCode = (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString(""),
                expiresAt = System.currentTimeMillis() + codeTtlSeconds * 1000L,
            )
            deviceCodes[state.deviceCode] = state
            Reply(200, buildJsonObject {
                put("deviceCode", state.deviceCode)
                put("userCode", state.userCode)
                put("verificationUri", "127.0.0.1:$port/activate")
                put("expiresIn", codeTtlSeconds)
                put("interval", pollIntervalSeconds)
            })
        }
        "device/token" -> {
            val state = deviceCodes[body(ex).string("deviceCode")]
            val userId = state?.userId
            when {
                state == null || state.redeemed || System.currentTimeMillis() > state.expiresAt ->
                    Reply(400, error("EXPIRED_TOKEN", "Unknown or expired device code"))
                userId == null -> Reply(428, error("AUTHORIZATION_PENDING", "Waiting for confirmation"))
                else -> {
                    state.redeemed = true
                    Reply(200, issueTokens(userId))
                }
            }
        }
        "refresh" -> {
            val userId = refreshTokens.remove(body(ex).string("refreshToken"))
            if (userId == null) Reply(401, error("INVALID_REFRESH_TOKEN", "Unknown refresh token")) else Reply(200, issueTokens(userId))
        }
        "logout" -> user(ex)?.let { userId ->
            accessTokens.remove(ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer "))
            refreshTokens.values.removeIf { it == userId }
            Reply(204)
        } ?: unauthorized
        else -> Reply(404, error("NOT_FOUND", action))
    }

    // ----- users/me -----

    private fun users(method: String, rest: List<String>, q: Map<String, String>, userId: String, ex: HttpExchange): Reply {
        val what = rest.firstOrNull().orEmpty()
        return when {
            what == "" -> {
                val profile = profiles.getOrPut(userId) {
                    buildJsonObject {
                        put("id", userId)
                        put("email", "$userId@example.invalid")
                        put("username", userId)
                        put("isVerified", true)
                        put("subscriptionType", "free")
                        put("createdAt", "2024-01-01T00:00:00Z")
                        put("subtitlesEnabled", false)
                    }
                }
                if (method == "PUT") profiles[userId] = JsonObject(profile + body(ex).filterValues { it != JsonNull })
                Reply(200, profiles[userId])
            }
            what == "player-preferences" -> {
                val key = "$userId/${rest.getOrNull(1)}/${q["season"].orEmpty()}"
                if (method == "PUT") preferences[key] = body(ex)
                Reply(200, preferences[key] ?: buildJsonObject { put("subtitleTrack", JsonNull) })
            }
            what == "watchlist" -> watchlist(method, rest.drop(1), q, userId)
            what == "watch-progress" -> watchProgress(method, rest.drop(1), q, userId, ex)
            else -> Reply(404, error("NOT_FOUND", what))
        }
    }

    private fun watchlist(method: String, rest: List<String>, q: Map<String, String>, userId: String): Reply {
        val list = watchlists.getOrPut(userId) { mutableListOf() }
        return synchronized(list) {
            when {
                rest.firstOrNull() == "ids" -> Reply(200, buildJsonObject { put("contentIds", JsonArray(list.map { JsonPrimitive(it.first) })) })
                method == "POST" && rest.size == 1 -> {
                    val id = rest[0]
                    val removed = list.removeIf { it.first == id }
                    if (!removed) list += id to System.currentTimeMillis()
                    Reply(200, buildJsonObject { put("isInWatchlist", !removed) })
                }
                else -> {
                    val entries = list.sortedByDescending { it.second }.mapNotNull { (id, at) ->
                        titleById(id)?.takeIf { t -> q["contentType"].isNullOrEmpty() || t.string("type") == q["contentType"] }
                            ?.let { t -> buildJsonObject { put("content", summary(t)); put("addedAt", at.toString()) } }
                    }
                    paged(entries, q) { items, page, limit, total ->
                        buildJsonObject { put("items", JsonArray(items)); put("total", total); put("page", page); put("limit", limit) }
                    }
                }
            }
        }
    }

    private fun watchProgress(method: String, rest: List<String>, q: Map<String, String>, userId: String, ex: HttpExchange): Reply {
        val mine = progress.getOrPut(userId) { ConcurrentHashMap() }
        // An episode's season, number and title come from the catalogue; 95 % watched completes the title or episode.
        fun record(contentId: String, episodeId: String?, b: JsonObject) {
            val watched = b.int("watchedSeconds") ?: 0
            val total = b.int("totalSeconds") ?: 0
            val now = java.time.Instant.now().toString()
            mine["$contentId/${episodeId.orEmpty()}"] = buildJsonObject {
                put("contentId", contentId)
                episodeId?.let { put("episodeId", it) }
                episodeId?.let { episodeOf(contentId, it) }?.let { e ->
                    put("seasonNumber", e.int("seasonNumber"))
                    put("episodeNumber", e.int("episodeNumber"))
                    put("episodeTitle", e.stringOrNull("title"))
                }
                put("watchedSeconds", watched)
                put("totalSeconds", total)
                if (total > 0 && watched * 100L >= total * 95L) put("completedAt", now)
                put("updatedAt", now)
            }
        }
        val first = rest.firstOrNull().orEmpty()
        return when {
            method == "PUT" && first == "batch" -> {
                body(ex)["items"]?.jsonArray?.forEach { val b = it.jsonObject; record(b.string("contentId"), b.stringOrNull("episodeId"), b) }
                Reply(204)
            }
            method == "PUT" && rest.size == 1 -> { record(first, null, body(ex)); Reply(204) }
            method == "PUT" && rest.size == 3 && rest[1] == "episodes" -> { record(first, rest[2], body(ex)); Reply(204) }
            method == "DELETE" && rest.size == 1 -> { mine.keys.removeIf { it.startsWith("$first/") }; Reply(204) }
            first == "" || first == "history" -> {
                val entries = mine.values.sortedByDescending { java.time.Instant.parse(it.string("updatedAt")) }.mapNotNull { p ->
                    val t = titleById(p.string("contentId")) ?: return@mapNotNull null
                    if (!q["contentType"].isNullOrEmpty() && t.string("type") != q["contentType"]) return@mapNotNull null
                    val watched = p.int("watchedSeconds") ?: 0
                    val total = p.int("totalSeconds") ?: 0
                    buildJsonObject {
                        put("content", summary(t))
                        p.stringOrNull("episodeId")?.let { put("episodeId", it) }
                        listOf("seasonNumber", "episodeNumber", "episodeTitle").forEach { key -> p[key]?.let { put(key, it) } }
                        put("watchedSeconds", watched)
                        put("totalSeconds", total)
                        put("progressPercent", if (total > 0) watched * 100f / total else 0f)
                        put("updatedAt", p.string("updatedAt"))
                    }
                }
                paged(entries, q) { items, page, limit, total ->
                    buildJsonObject { put("items", JsonArray(items)); put("total", total); put("page", page); put("limit", limit) }
                }
            }
            else -> {
                val entries = mine.values.filter { it.string("contentId") == first }
                Reply(200, buildJsonObject {
                    put("contentId", first)
                    entries.firstOrNull { it["episodeId"] == null }?.let { put("movieProgress", it) }
                    put("episodes", JsonArray(entries.filter { it["episodeId"] != null }))
                })
            }
        }
    }

    // ----- catalogue -----

    private fun titleById(id: String) = titles.firstOrNull { it.string("id") == id }

    private fun episodeOf(contentId: String, episodeId: String) = titleById(contentId)?.get("seasons")?.jsonArray
        ?.flatMap { it.jsonObject["episodes"]?.jsonArray.orEmpty() }?.map { it.jsonObject }?.firstOrNull { it.string("id") == episodeId }

    /** A title as list items carry it: the detail-only parts (seasons, streams, sources) left out. */
    private fun summary(t: JsonObject) = JsonObject(t - setOf("seasons", "streams", "sources", "featured", "popularity"))

    private fun list(items: List<JsonObject>) = buildJsonObject { put("items", JsonArray(items.map(::summary))) }

    private fun section(name: String) = titles.filter { it.string("type") == typeOf(name) }

    private fun typeOf(section: String) = when (section) {
        "movies" -> "movie"
        "cartoons" -> "cartoon"
        else -> section
    }

    private fun filtered(items: List<JsonObject>, q: Map<String, String>): List<JsonObject> {
        var result = items
        q["genre"]?.takeIf { it.isNotEmpty() }?.let { g -> result = result.filter { it.string("genre").split(',').map(String::trim).any { x -> x.equals(g, true) } } }
        q["year"]?.toIntOrNull()?.let { y -> result = result.filter { it.int("year") == y } }
        q["status"]?.takeIf { it.isNotEmpty() }?.let { s -> result = result.filter { it.string("seriesStatus") == s } }
        q["kind"]?.takeIf { it.isNotEmpty() && it != "all" }?.let { k -> result = result.filter { it.string("animeType") == k } }
        q["animeType"]?.takeIf { it.isNotEmpty() }?.let { k -> result = result.filter { it.string("animeType") == k } }
        q["source_quality"]?.takeIf { it.isNotEmpty() }?.let { s -> result = result.filter { it.string("quality") == s } }
        if (q["playable"] == "true") result = result.filter { (it["streams"] as? JsonArray)?.isNotEmpty() == true }
        return when (q["sort"]) {
            "year", "new" -> result.sortedByDescending { it.int("year") ?: 0 }
            "title" -> result.sortedBy { it.string("title") }
            else -> result.sortedByDescending { it.double("popularity") }
        }
    }

    private fun <T> paged(all: List<T>, q: Map<String, String>, make: (List<T>, Int, Int, Int) -> JsonObject): Reply {
        val page = (q.int("page") ?: 1).coerceAtLeast(1)
        val limit = (q.int("limit") ?: 24).coerceIn(1, 100)
        return Reply(200, make(all.drop((page - 1) * limit).take(limit), page, limit, all.size))
    }

    private fun paginated(items: List<JsonObject>, q: Map<String, String>) = paged(items, q) { page, p, limit, total ->
        buildJsonObject {
            put("items", JsonArray(page.map(::summary)))
            put("pagination", buildJsonObject {
                put("page", p)
                put("limit", limit)
                put("total", total)
                put("totalPages", (total + limit - 1) / limit)
            })
        }
    }

    private fun search(q: Map<String, String>): Reply {
        val text = q["q"].orEmpty().trim()
        val found = titles.filter {
            text.isNotEmpty() && (it.string("title").contains(text, true) || it.string("originalTitle").contains(text, true)) &&
                (q["type"].isNullOrEmpty() || it.string("type") == typeOf(q["type"]!!))
        }
        return paginated(found, q)
    }

    private fun catalogue(rest: List<String>, q: Map<String, String>): Reply {
        val name = rest.firstOrNull().orEmpty()
        val items = section(name)
        if (items.isEmpty() && name !in setOf("movies", "series", "cartoons", "anime")) return Reply(404, error("NOT_FOUND", name))
        val second = rest.getOrNull(1)
        return when {
            second == null -> paginated(filtered(items, q), q)
            second == "filters" -> Reply(200, buildJsonObject {
                put("genres", options(items.flatMap { it.string("genre").split(',').map(String::trim) }))
                put("years", options(items.mapNotNull { it.int("year")?.toString() }.sortedDescending()))
                put("qualities", options(items.map { it.string("quality") }))
                put("playableAvailable", items.any { (it["streams"] as? JsonArray)?.isNotEmpty() == true })
                if (name == "anime") put("kinds", options(items.map { it.string("animeType") }))
            })
            second == "statuses" -> Reply(200, options(items.map { it.string("seriesStatus") }))
            // A collection asked for by page (the catalogue grid) is paginated like the listing.
            q["page"] != null && second in setOf("popular", "new", "releases", "trending") ->
                paginated(filtered(items, q + ("sort" to if (second == "popular") "popular" else "new")), q)
            second == "popular" -> Reply(200, list(filtered(items, q + ("sort" to "popular")).take(q.int("limit") ?: 12)))
            second == "new" || second == "releases" || second == "trending" ->
                Reply(200, list(filtered(items, q + ("sort" to "new")).take(q.int("limit") ?: 12)))
            second == "by-slug" -> items.firstOrNull { it.string("slug") == rest.getOrNull(2) }
                ?.let { Reply(200, JsonObject(it - setOf("streams", "sources"))) } ?: Reply(404, error("NOT_FOUND", "slug"))
            rest.getOrNull(2) == "similar" -> {
                val t = titleById(second) ?: return Reply(404, error("NOT_FOUND", second))
                val genres = t.string("genre").split(',').map(String::trim).toSet()
                Reply(200, list(items.filter { it != t && it.string("genre").split(',').map(String::trim).any(genres::contains) }.take(q.int("limit") ?: 12)))
            }
            rest.getOrNull(2) == "seasons" -> titleById(second)?.get("seasons")?.jsonArray
                ?.firstOrNull { it.jsonObject.int("seasonNumber") == rest.getOrNull(3)?.toIntOrNull() }
                ?.let { Reply(200, it) } ?: Reply(404, error("NOT_FOUND", "season"))
            else -> paginated(filtered(items, q + ("sort" to second)), q)
        }
    }

    private fun options(values: List<String>) = buildJsonArray {
        values.filter { it.isNotEmpty() }.distinct().forEach { v -> add(buildJsonObject { put("value", v); put("label", v) }) }
    }

    private fun stream(rest: List<String>): Reply {
        // api/stream/{contentId}[/sources] or api/stream/series/{sid}/episode/{eid}[/sources]
        val episodeId = if (rest.firstOrNull() == "series") rest.getOrNull(3) else null
        val contentId = if (episodeId != null) rest[1] else rest.firstOrNull().orEmpty()
        val sources = rest.last() == "sources"
        val holder: JsonObject = (if (episodeId == null) titleById(contentId) else episodeOf(contentId, episodeId))
            ?: return Reply(404, error("NOT_FOUND", contentId))
        return if (sources) {
            Reply(200, buildJsonObject { put("items", holder["sources"] ?: JsonArray(emptyList())) })
        } else {
            val nodes = holder["streams"]?.jsonArray.orEmpty()
            if (nodes.isEmpty()) Reply(404, error("STREAM_NOT_AVAILABLE", "No stream for $contentId"))
            else Reply(200, buildJsonObject { put("nodes", JsonArray(nodes)) })
        }
    }

    private fun JsonObject.string(key: String) = stringOrNull(key).orEmpty()
    private fun JsonObject.stringOrNull(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull
    private fun JsonObject.int(key: String) = (this[key] as? JsonPrimitive)?.intOrNull
    private fun JsonObject.double(key: String) = (this[key] as? JsonPrimitive)?.doubleOrNull ?: 0.0
    private fun JsonObject.bool(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull == "true"
    private fun Map<String, String>.int(key: String) = this[key]?.toIntOrNull()

    companion object {
        /** Reads a catalogue file: a JSON array of titles. */
        fun load(file: File): List<JsonObject> = Json.parseToJsonElement(file.readText()).jsonArray.map { it.jsonObject }
    }
}

/** Starts the stand-in on the given port (default 8080) with the given catalogue file. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: System.getProperty("tordelor.stub.port")?.toIntOrNull() ?: 8080
    val file = File(args.getOrNull(1) ?: "stubs/org/tordelor/stub/catalogue.json")
    val stub = BackendStub(BackendStub.load(file)).start(port)
    println("Backend stand-in on ${stub.baseUrl} with ${file.path}; confirm a code: curl -X POST '${stub.baseUrl}stub/activate?code=USERCODE'")
    Thread.currentThread().join()
}
