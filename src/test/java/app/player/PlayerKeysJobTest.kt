/*
 * The remote's keys on the player screen: holding right seeks on in growing steps (10 s a press,
 * then LongPressRepeater's 10 s and 30 s steps while the repeats come in), the seek bar marks
 * where it is headed, and it stops on release (the bar goes a moment later);
 * on a series episode the next and previous media keys start the episode after or before it;
 * the centre key pauses and the info panel shows the title until playback goes on.
 */
package app.player

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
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
import app.tvdetails.PlaybackHandOff
import app.tvdetails.TvDetailsViewModel
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Optional
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.tordelor.database.TordelorDatabase
import org.tordelor.stub.BackendStub
import testing.runMainUntil
import testing.signIn

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlayerKeysJobTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()
    private val media = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val tokens = TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE))
    private var stub: BackendStub? = null

    @After
    fun tearDown() {
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub?.stop()
        media.stop(0)
        forgetTestDecoder()
    }

    private fun key(action: Int, code: Int, downTime: Long, repeat: Int = 0) =
        compose.runOnUiThread { compose.activity.dispatchKeyEvent(KeyEvent(downTime, SystemClock.uptimeMillis(), action, code, repeat)) }

    /** Plays the stand-in's film from a node of [segments] segments on the player screen, ready. */
    private fun startFilm(segments: Int): Pair<PlaybackController, PlaybackHandOff> {
        stub = stubWithNode(serveTracksNode(media, segments = segments))
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub!!.baseUrl)
        val api = ApiProvider(context, tokens)
        val (handOff, progress) = handOffFilm(context, stub!!, api, tokens)
        val controller = PlaybackController(context, api.contentApi, progress)
        compose.setContent { PlayerScreen({}, controller) }
        controller.start(handOff)
        runMainUntil { compose.waitForIdle(); controller.state.value?.player?.playbackState == Player.STATE_READY }
        return controller to handOff
    }

    @Test
    fun holdingRightSeeksFasterUntilReleased() {
        val (controller) = startFilm(segments = 60)
        val player = controller.state.value!!.player
        player.pause()
        // It may have played a few milliseconds before the pause: hold it at the start.
        player.seekTo(0)
        runMainUntil { compose.waitForIdle(); player.playbackState == Player.STATE_READY }

        val down = SystemClock.uptimeMillis()
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, down)
        assertEquals(10_000L, player.currentPosition)
        // Held for 1.1 s with a repeat every 50 ms: steps at 0.5 s and 0.75 s (10 s), 1 s (30 s).
        for (repeat in 1..22) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, down, repeat)
        }
        // The seek bar's mark stands where the keys are headed: half of the two minutes.
        compose.onNode(SemanticsMatcher.expectValue(ScrubProgressKey, 0.5f)).assertExists()
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT, down)
        assertEquals(60_000L, player.currentPosition)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(60_000L, player.currentPosition)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        compose.onNode(SemanticsMatcher.keyIsDefined(ScrubProgressKey)).assertDoesNotExist()
        controller.stop()
    }

    @Test
    fun mediaKeysStartTheNextAndPreviousEpisode() {
        stub = BackendStub(BackendStub.load(java.io.File("stubs/org/tordelor/stub/catalogue.json"))).start()
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub!!.baseUrl)
        val api = ApiProvider(context, tokens)
        runBlocking { signIn(stub!!, api, tokens) }
        val dao = Room.databaseBuilder(context, TordelorDatabase::class.java, "tordelor-database").build().watchlistDao()
        val progress = ProgressRepository(dao, ProgressSyncer(api.watchProgressApi, dao, tokens, Dispatchers.IO, Optional.empty()))
        val vm = TvDetailsViewModel(api.contentApi, progress, WatchlistRepository(api.watchlistApi), SavedStateHandle(mapOf("slug" to "gorod-vetrov", "type" to "SERIES")))
        runMainUntil { vm.uiState.value is Success && vm.seasons.value.isNotEmpty() }
        vm.play(vm.seasons.value.first().episodes.first())
        runMainUntil { vm.handOff.value != null }
        val controller = PlaybackController(context, api.contentApi, progress)
        compose.setContent { PlayerScreen({}, controller) }
        controller.start(vm.handOff.value!!)
        compose.waitForIdle()
        assertEquals(1, controller.playing.value?.episode?.number)

        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, SystemClock.uptimeMillis())
        compose.waitForIdle()
        assertEquals(2, controller.playing.value?.episode?.number)
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, SystemClock.uptimeMillis())
        compose.waitForIdle()
        assertEquals(1, controller.playing.value?.episode?.number)
        assertTrue(controller.state.value?.onPreviousEpisode?.value == null)
        controller.stop()
    }

    @Test
    fun pausingShowsTheInfoPanel() {
        val (controller, handOff) = startFilm(segments = 30)
        val panel = hasTestTag("player-info-panel")
        compose.onNode(panel).assertDoesNotExist()

        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, SystemClock.uptimeMillis())
        compose.waitForIdle()
        compose.onNode(hasText(handOff.item.title).and(hasAnyAncestor(panel))).assertExists()
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, SystemClock.uptimeMillis())
        compose.waitForIdle()
        compose.onNode(panel).assertDoesNotExist()
        controller.stop()
    }
}
