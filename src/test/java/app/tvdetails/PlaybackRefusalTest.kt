/*
 * A refusal reaching the details view model through the player callbacks (PlayerEventHandler):
 * abandoning a rescue leaves the wait screen without its source switch and shows the message;
 * a refusal that ends playback (kind 4) also stops the source chooser and drops the hand-off
 * (clearAll). Against the backend stand-in on loopback, as the details screen loads a film.
 */
package app.tvdetails

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.content3.ApiProvider
import app.content3.ProgressRepository
import app.content3.WatchlistRepository
import app.continuation.TokenManager
import app.preparation.SourceFailureReason
import app.progress.ProgressSyncer
import java.util.Optional
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.database.TordelorDatabase
import org.tordelor.stub.BackendStub
import testing.runMainUntil
import testing.signIn

/**
 * The view model here is built inline, as in the other details tests, and only the uiState load is
 * awaited before the player callbacks are driven by hand.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlaybackRefusalTest {
    /**
     * A fresh stub is started for each test instance and stopped in tearDown.
     */
    private val stub = BackendStub(BackendStub.load(java.io.File("stubs/org/tordelor/stub/catalogue.json"))).start()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val tokens = TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE))

    @After
    fun tearDown() {
        // The property is cleared so the stub's address does not carry over into other tests.
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub.stop()
    }

    @Test
    fun aRescueGivenUpAndARefusalThatEndsPlayback() {
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub.baseUrl)
        val api = ApiProvider(context, tokens)
        runBlocking { signIn(stub, api, tokens) }
        val dao = Room.databaseBuilder(context, TordelorDatabase::class.java, "tordelor-database").build().watchlistDao()
        val progress = ProgressRepository(dao, ProgressSyncer(api.watchProgressApi, dao, tokens, Dispatchers.IO, Optional.empty()))
        val vm = TvDetailsViewModel(api.contentApi, progress, WatchlistRepository(api.watchlistApi),
            SavedStateHandle(mapOf("slug" to "gorod-vetrov", "type" to "SERIES")))
        // Only the content load is awaited; linkedProgressState is not needed for these callbacks.
        runMainUntil { vm.uiState.value is Success }

        // A non-null switchingTo together with tryingAnotherSource = true is the wait screen in
        // the middle of a source rescue.
        vm.startupState.value = StartupScreen(rateBps = 0L, peers = 3, qualities = listOf("1080p"), switchingTo = "720p", tryingAnotherSource = true)
        vm.autoPlay = false
        // A handler for kind 3 receives TOO_SLOW. The screen keeps its rate, peers and qualities
        // but loses switchingTo and tryingAnotherSource, and the message is paired with false
        // because playback goes on.
        PlayerEventHandler(vm, 3)(SourceFailureReason.TOO_SLOW)
        assertEquals(StartupScreen(rateBps = 0L, peers = 3, qualities = listOf("1080p")), vm.startupState.value)
        assertEquals("Видео загружается слишком медленно. Выберите другой источник" to false, vm.playbackRefusal.value)

        // A plain Job put in cacheDismissJob lets the test check afterwards that the kind-4
        // refusal cancelled it.
        val chooser = Job()
        vm.cacheDismissJob = chooser
        vm.play()
        // play() sets the hand-off asynchronously, and the test waits for it so the refusal has a
        // hand-off to drop.
        runMainUntil { vm.handOff.value != null }
        // For kind 4 the handler takes the message as a plain string, not a SourceFailureReason.
        PlayerEventHandler(vm, 4)("Нет сети")
        // The true in the pair marks a refusal that ends playback.
        assertEquals("Нет сети" to true, vm.playbackRefusal.value)
        assertTrue(chooser.isCancelled)
        // Dropping the hand-off also clears startupState, so no wait screen stays behind.
        assertNull(vm.handOff.value)
        assertNull(vm.startupState.value)
    }
}
