/*
 * The tracks panel job: a film whose stream node offers two audio renditions and Russian
 * subtitles is handed off by TvDetailsViewModel and plays in PlayerScreen; down opens the panel,
 * the keys move to the second audio track and to the subtitles, enter chooses each, and the player
 * plays the chosen tracks while the panel shows them marked; back closes the panel, then leaves.
 */
package app.player

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.lifecycle.SavedStateHandle
import androidx.media3.common.Player
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.content3.ApiProvider
import app.content3.ProgressRepository
import app.content3.WatchlistRepository
import app.continuation.TokenManager
import app.player.ui.PlayerScreen
import app.progress.ProgressSyncer
import app.tvdetails.PlaybackHandOff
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
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaCodecList
import org.tordelor.database.TordelorDatabase
import org.tordelor.stub.BackendStub
import testing.runMainUntil
import testing.signIn
import testing.withAudioDecoder

/**
 * Serves an HLS node on [server]: a master playlist with two audio renditions ("Озвучка студии",
 * ru, the default; "Оригинал", ja) of [segments] two-second silent MP3 segments (48 kHz frames of 384 bytes) and a WebVTT subtitle rendition ("Русские").
 * The device's MP3 decoder is registered, as a TV has one, unless [decoder] is false (then no audio
 * renderer plays and the player's clock alone runs the title to its end). Returns the master playlist's URL.
 */
fun serveTracksNode(server: HttpServer, segments: Int = 10, decoder: Boolean = true): String {
    if (decoder) withAudioDecoder() else MediaCodecUtil.clearDecoderInfoCache()
    val frame = ByteArray(384).also { it[0] = 0xFF.toByte(); it[1] = 0xFB.toByte(); it[2] = 0x94.toByte(); it[3] = 0x44 }
    val segment = ByteArray(384 * 84).also { out -> repeat(84) { System.arraycopy(frame, 0, out, it * 384, 384) } }
    val audio = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-PLAYLIST-TYPE:VOD\n" +
        (0 until segments).joinToString("") { "#EXTINF:2.0,\nseg$it.mp3\n" } + "#EXT-X-ENDLIST\n"
    val subs = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:20\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:20.0,\nsubs.vtt\n#EXT-X-ENDLIST\n"
    val master = "#EXTM3U\n" +
        "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"Озвучка студии\",LANGUAGE=\"ru\",DEFAULT=YES,AUTOSELECT=YES,URI=\"ru/index.m3u8\"\n" +
        "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"Оригинал\",LANGUAGE=\"ja\",URI=\"ja/index.m3u8\"\n" +
        "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",NAME=\"Русские\",LANGUAGE=\"ru\",URI=\"subs/index.m3u8\"\n" +
        "#EXT-X-STREAM-INF:BANDWIDTH=128000,CODECS=\"mp4a.6B\",AUDIO=\"a\",SUBTITLES=\"s\"\nru/index.m3u8\n"
    server.createContext("/node/") { ex ->
        val path = ex.requestURI.path
        val body = when {
            path.endsWith("master.m3u8") -> master.toByteArray()
            path.endsWith("subs/index.m3u8") -> subs.toByteArray()
            path.endsWith(".vtt") -> "WEBVTT\n\n00:00:00.000 --> 00:00:19.000\nПривет\n".toByteArray()
            path.endsWith(".m3u8") -> audio.toByteArray()
            else -> segment
        }
        ex.sendResponseHeaders(200, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }
    server.start()
    return "http://127.0.0.1:${server.address.port}/node/master.m3u8"
}

/** Takes the decoder serveTracksNode registered away again (ExoPlayer keeps what it found in a static cache). */
fun forgetTestDecoder() {
    ShadowMediaCodecList.reset()
    MediaCodecUtil.clearDecoderInfoCache()
}

/** The film m1 of the stand-in's catalogue, its stream pointed at [node], as TvDetailsViewModel hands it off. */
fun handOffFilm(context: Context, stub: BackendStub, api: ApiProvider, tokens: TokenManager): Pair<PlaybackHandOff, ProgressRepository> {
    runBlocking { signIn(stub, api, tokens) }
    val dao = Room.databaseBuilder(context, TordelorDatabase::class.java, "tordelor-database").build().watchlistDao()
    val progress = ProgressRepository(dao, ProgressSyncer(api.watchProgressApi, dao, tokens, Dispatchers.IO, Optional.empty()))
    val vm = TvDetailsViewModel(api.contentApi, progress, WatchlistRepository(api.watchlistApi), SavedStateHandle(mapOf("slug" to "tihaya-gavan", "type" to "MOVIE")))
    runMainUntil { vm.uiState.value is Success }
    vm.play()
    runMainUntil { vm.handOff.value != null }
    return vm.handOff.value!! to progress
}

fun stubWithNode(node: String): BackendStub =
    BackendStub(BackendStub.load(java.io.File("stubs/org/tordelor/stub/catalogue.json")).map {
        if (it["id"] == JsonPrimitive("m1")) JsonObject(it + ("streams" to JsonArray(listOf(JsonObject(mapOf("url" to JsonPrimitive(node))))))) else it
    }).start()

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TracksPanelTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()
    private val media = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val tokens = TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE))
    private lateinit var stub: BackendStub

    @After
    fun tearDown() {
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub.stop()
        media.stop(0)
        forgetTestDecoder()
    }

    @OptIn(ExperimentalTestApi::class)
    private fun press(keys: List<Key>) = keys.forEach { key ->
        compose.onRoot().performKeyInput { pressKey(key) }
        compose.waitForIdle()
    }

    @Test
    fun thePanelChoosesTheAudioAndSubtitleTracks() {
        stub = stubWithNode(serveTracksNode(media))
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub.baseUrl)
        val api = ApiProvider(context, tokens)
        val (handOff, progress) = handOffFilm(context, stub, api, tokens)
        val controller = PlaybackController(context, api.contentApi, progress)
        compose.setContent { PlayerScreen({}, controller) }
        controller.start(handOff)
        runMainUntil { compose.waitForIdle(); controller.state.value?.player?.playbackState == Player.STATE_READY }
        val state = controller.state.value!!
        fun playing(items: List<TrackItem>) = items.filter { it.group.isTrackSelected(it.trackIndex) }.map { it.label }
        assertEquals(listOf("Озвучка студии"), playing(state.trackItems))
        assertEquals(emptyList<String>(), playing(state.subtitleItems))

        press(listOf(Key.DirectionDown, Key.DirectionRight, Key.DirectionDown, Key.Enter))
        runMainUntil { playing(state.trackItems) == listOf("Оригинал") }
        press(listOf(Key.DirectionDown, Key.Enter, Key.DirectionDown, Key.Enter))
        runMainUntil { playing(state.subtitleItems) == listOf("Русские") }
        compose.onNodeWithText("Аудио  Оригинал").assertExists()
        compose.onNodeWithText("Субтитры  Русские", substring = true).assertExists()

        press(listOf(Key.Back))
        assertEquals(false, state.trackPanelOpen.value)
        compose.onNodeWithText("Дорожки").assertDoesNotExist()
        assertEquals(null, state.player.playerError)
        controller.stop()
    }
}
