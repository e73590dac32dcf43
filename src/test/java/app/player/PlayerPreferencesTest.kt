/*
 * The player preferences job: the audio and subtitle tracks a person chooses for a film in the
 * tracks panel reach the server as its player preferences (PlaybackController through
 * TrackPreferences and PlayerPreferencesRepository, api users/me/player-preferences), and when
 * the film plays again the player starts on those tracks.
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
import androidx.media3.common.Player
import androidx.test.core.app.ApplicationProvider
import app.content3.ApiProvider
import app.content3.PlayerPreferencesRepository
import app.continuation.TokenManager
import app.player.ui.PlayerScreen
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.stub.BackendStub
import testing.runMainUntil

/**
 * Runs under Robolectric with a plain Application, so nothing is injected: the test builds
 * ApiProvider, the repositories and both controllers by hand.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlayerPreferencesTest {
    /**
     * Hosts PlayerScreen in a ComponentActivity so that key presses sent to the root node reach
     * the tracks panel.
     */
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * Port 0 lets the system pick a free port. serveTracksNode starts this server and reads the
     * real port back for the playlist URL.
     */
    private val media = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The same TokenManager goes to ApiProvider, to signIn inside handOffFilm and to
     * PlayerPreferencesRepository, so all of them share the stored session.
     */
    private val tokens = TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE))
    /**
     * Set at the start of the test, because its catalogue needs the node URL that serveTracksNode
     * returns.
     */
    private lateinit var stub: BackendStub

    @After
    fun tearDown() {
        // Clearing the base URL keeps a later test in the same JVM from building its ApiProvider
        // against this stopped BackendStub.
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub.stop()
        // stop(0) closes the server at once, without waiting for open exchanges.
        media.stop(0)
        forgetTestDecoder()
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun chosenTracksAreSavedAndChosenAgainNextTime() {
        // serveTracksNode registers the MP3 decoder and starts the media server. stubWithNode
        // points film m1's only stream at that server's master playlist.
        stub = stubWithNode(serveTracksNode(media))
        // Set before ApiProvider is built, since the provider takes its base URL from this
        // property.
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub.baseUrl)
        val api = ApiProvider(context, tokens)
        val (handOff, progress) = handOffFilm(context, stub, api, tokens)
        // Both controllers share one TrackPreferences, so the second controller's start finds what
        // the first controller's choices stored.
        val preferences = TrackPreferences(PlayerPreferencesRepository(api.playerPreferencesApi, tokens, Dispatchers.IO))
        val first = PlaybackController(context, api.contentApi, progress, preferences)
        val second = PlaybackController(context, api.contentApi, progress, preferences)
        // PlayerScreen reads the controller from this state, so changing it recomposes the screen.
        // This avoids a second setContent on the same rule.
        val shown = androidx.compose.runtime.mutableStateOf(first)
        compose.setContent { PlayerScreen({}, shown.value) }
        // Keeps only the labels whose group reports the track as selected, that is, what the
        // player plays rather than what the panel shows.
        fun playing(items: List<TrackItem>) = items.filter { it.group.isTrackSelected(it.trackIndex) }.map { it.label }

        first.start(handOff)
        runMainUntil { compose.waitForIdle(); first.state.value?.player?.playbackState == Player.STATE_READY }
        // The first four keys choose the second audio track, "Оригинал". The next four choose the
        // "Русские" subtitles, and Back closes the panel.
        listOf(Key.DirectionDown, Key.DirectionRight, Key.DirectionDown, Key.Enter, Key.DirectionDown, Key.Enter, Key.DirectionDown, Key.Enter, Key.Back)
            .forEach { key -> compose.onRoot().performKeyInput { pressKey(key) }; compose.waitForIdle() }
        // Saving is asynchronous, so the test polls the server. The subtitle is the last choice,
        // which is why the audio preference is read only after it appears.
        runMainUntil {
            runBlocking { api.playerPreferencesApi.getPlayerPreferences(handOff.item.id, null, null) }.subtitleTrack == "Русские"
        }
        assertEquals("Оригинал", runBlocking { api.playerPreferencesApi.getPlayerPreferences(handOff.item.id, null, null) }.audioTrack)
        // The first controller is stopped before the second starts, so the two never play at the
        // same time.
        first.stop()

        shown.value = second
        second.start(handOff)
        // The test relies on state being set as soon as start returns, before the player is ready.
        val state = second.state.value!!
        runMainUntil { compose.waitForIdle(); playing(state.trackItems) == listOf("Оригинал") && playing(state.subtitleItems) == listOf("Русские") }
        // The panel's indexes follow the restored tracks: audio at 2, subtitles at 0.
        assertEquals(2, state.selectedIndex.value)
        assertEquals(0, state.selectedSubtitleIndex.value)
        second.stop()
    }
}
