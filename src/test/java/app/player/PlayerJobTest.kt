/*
 * The player job through the app's own classes against the backend stand-in on loopback: a film
 * watched to 8 s is handed off by TvDetailsViewModel, PlaybackController fetches its stream node
 * (an HLS playlist served here) and PlayerScreen plays it from 8 s; the right key seeks ten seconds
 * on, back leaves, the position reaches the server through ProgressRepository/ProgressSyncer, and
 * the next hand-off resumes there.
 */
package app.player

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.lifecycle.SavedStateHandle
import androidx.media3.common.Player
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.content3.ApiProvider
import app.content3.ProgressRepository
import app.content3.WatchlistRepository
import app.continuation.TokenManager
import app.player.ui.PlayerScreen
import app.progress.ProgressSyncer
import app.tvdetails.Success
import app.tvdetails.TvDetailsViewModel
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Optional
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.database.TordelorDatabase
import org.tordelor.network.model.WatchProgressUpdateRequest
import org.tordelor.stub.BackendStub
import testing.runMainUntil
import testing.silentMp3
import testing.signIn

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlayerJobTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()
    private val media = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val tokens = TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE))
    private lateinit var stub: BackendStub

    /** Twenty seconds of HLS: ten 2 s segments of silent MPEG-1 layer III frames. */
    private fun serveNode(): String {
        // One silent segment body is reused for all ten segment paths.
        val segment = silentMp3()
        val playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-PLAYLIST-TYPE:VOD\n" +
            (0 until 10).joinToString("") { "#EXTINF:2.0,\nseg$it.mp3\n" } + "#EXT-X-ENDLIST\n"
        // One context for /node/ answers the playlist and every segment path.
        media.createContext("/node/") { ex ->
            val body = if (ex.requestURI.path.endsWith(".m3u8")) playlist.toByteArray() else segment
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        media.start()
        return "http://127.0.0.1:${media.address.port}/node/index.m3u8"
    }

    @After
    fun tearDown() {
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub.stop()
        media.stop(0)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun handOffPlaysTheNodeFromTheSavedPositionAndLeavingSavesWhereItStood() {
        val node = serveNode()
        val titles = BackendStub.load(java.io.File("stubs/org/tordelor/stub/catalogue.json")).map {
            // Only title m1 gets a streams array with a single entry holding the node URL; adding
            // to the map replaces any streams it already had, and other titles stay unchanged.
            if (it["id"] == JsonPrimitive("m1")) JsonObject(it + ("streams" to JsonArray(listOf(JsonObject(mapOf("url" to JsonPrimitive(node))))))) else it
        }
        stub = BackendStub(titles).start()
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub.baseUrl)
        val api = ApiProvider(context, tokens)
        runBlocking {
            signIn(stub, api, tokens)
            // Stores 8 of 20 s on the server before any view model loads, so the first hand-off
            // resumes at 8 s.
            api.watchProgressApi.updateWatchProgress("m1", WatchProgressUpdateRequest(watchedSeconds = 8, totalSeconds = 20))
        }
        val dao = Room.databaseBuilder(context, TordelorDatabase::class.java, "tordelor-database").build().watchlistDao()
        val progress = ProgressRepository(dao, ProgressSyncer(api.watchProgressApi, dao, tokens, Dispatchers.IO, Optional.empty()))
        // Builds a new view model on each call, so the second call reads progress again after the
        // player has left.
        fun handOff() = TvDetailsViewModel(api.contentApi, progress, WatchlistRepository(api.watchlistApi),
            SavedStateHandle(mapOf("slug" to "tihaya-gavan", "type" to "MOVIE"))).let { vm ->
            runMainUntil { vm.uiState.value is Success && vm.progressMap.value.isNotEmpty() }
            vm.play()
            runMainUntil { vm.handOff.value != null }
            vm.handOff.value!!
        }

        val first = handOff()
        assertEquals(8_000L, first.resume.positionMs)
        val controller = PlaybackController(context, api.contentApi, progress)
        val left = ArrayList<Any?>()
        // The exit callback collects whatever the screen hands back when it is left.
        compose.setContent { PlayerScreen({ left.add(it) }, controller) }
        controller.start(first)
        runMainUntil { compose.waitForIdle(); controller.state.value?.player?.playbackState == Player.STATE_READY }
        val player = controller.state.value!!.player
        assertEquals(null, player.playerError)
        // The player starts at 8 s and may have played a little by the time it is ready, hence the
        // range up to 10 s.
        assertTrue(player.currentPosition in 8_000L until 10_000L)

        compose.onRoot().performKeyInput { pressKey(Key.DirectionRight) }
        // 18 s is 8 s plus the 10 s step of one right press.
        runMainUntil { compose.waitForIdle(); player.currentPosition >= 18_000L }
        // The back dispatcher must run on the UI thread.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
        // Exactly one PlayerStop is expected; integer division turns anything from 18 000 to 18
        // 999 ms into 18.
        assertEquals(18, (left.single() as PlayerStop).positionMs / 1000)
        // Polls the server, because the position reaches it through ProgressSyncer on
        // Dispatchers.IO and not at once.
        runMainUntil { runBlocking { api.watchProgressApi.getContentProgress("m1") }.movieProgress?.watchedSeconds == 18 }

        // A fresh view model now resumes at 18 s: the 18 seconds stored on the server become 18
        // 000 ms.
        assertEquals(18_000L, handOff().resume.positionMs)
    }
}
