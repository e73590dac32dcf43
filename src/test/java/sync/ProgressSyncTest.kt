/*
 * Drives ProgressSyncer through SyncManager against an HttpServer on loopback under Robolectric:
 * Retrofit with a kotlinx JSON converter talks to it, a Room DAO and a TokenManager back the
 * syncer, and each batch request body is parsed and kept. Twenty-three positions queued by
 * updateProgress must arrive as batches of ten, ten and three in whole seconds, and a second sync
 * must send none.
 */
package sync

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.continuation.TokenManager
import app.network.api.WatchProgressApi
import app.progress.ProgressSyncer
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.database.TordelorDatabase
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.net.InetSocketAddress
import java.util.Optional
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
// The app class is not in the build yet; the sync needs only a Context.
@Config(application = android.app.Application::class)
class ProgressSyncTest {

    // Stand-in for the backend's watch-progress endpoints on loopback: single-title PUTs fail
    // (as when the network drops), batch PUTs succeed and are recorded.
    private val batches = CopyOnWriteArrayList<JsonObject>()
    /**
     * Port 0 lets the system pick a free port, read back through server.address when the base URL
     * is built.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/api/users/me/watch-progress/") { ex ->
            val body = ex.requestBody.readBytes().decodeToString()
            val status = if (ex.requestURI.path.endsWith("/batch")) {
                batches += Json.parseToJsonElement(body).jsonObject
                204
            } else {
                503
            }
            // A length of -1 sends the status with no response body.
            ex.sendResponseHeaders(status, -1)
            ex.close()
        }
        // Started here, so it already answers when the test builds its client.
        start()
    }

    /**
     * stop(0) closes the server without waiting for open exchanges.
     */
    @After
    fun stop() = server.stop(0)

    @Test
    fun pendingPositionsReachTheServerInBatchesOfTenOnSyncNow() = runBlocking {
        val json = Json { ignoreUnknownKeys = true }
        val api = Retrofit.Builder()
            .baseUrl("http://127.0.0.1:${server.address.port}/")
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(WatchProgressApi::class.java)
        val context = ApplicationProvider.getApplicationContext<Context>()
        val tokens = TokenManager(context.getSharedPreferences("test_auth", Context.MODE_PRIVATE))
        tokens.storeTokens("access", "refresh")
        val dao = Room.databaseBuilder(context, TordelorDatabase::class.java, "tordelor-database").build().watchlistDao()
        val syncer = ProgressSyncer(api, dao, tokens, Dispatchers.IO, Optional.empty())

        // Position i times 60,500 ms: the first is 60,500 ms, 60 whole seconds, and every duration
        // is 3,600,000 ms, 3600 seconds.
        for (i in 1..23) syncer.updateProgress("c$i", positionMs = i * 60_500L, durationMs = 3_600_000L, episodeId = null)
        SyncManager(syncer).syncNow().join()

        // Twenty-three pending items split into 10, 10 and 3.
        assertEquals(listOf(10, 10, 3), batches.map { it["items"]!!.jsonArray.size })
        val first = batches[0]["items"]!!.jsonArray[0].jsonObject
        assertEquals(60, first["watchedSeconds"]!!.jsonPrimitive.content.toInt())
        assertEquals(3600, first["totalSeconds"]!!.jsonPrimitive.content.toInt())

        // Sent positions are no longer pending: a second stop sends nothing.
        SyncManager(syncer).syncNow().join()
        // Still three: the second sync added no batch.
        assertEquals(3, batches.size)
    }
}
