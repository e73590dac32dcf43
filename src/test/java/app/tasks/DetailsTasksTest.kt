/*
 * The details screen's small tasks in SuspendTask, run on the view model the screen uses
 * (TvDetailsViewModel over ApiProvider's ContentApi against the backend stand-in): the torrent
 * info request hands the player the title's first source (kind 19), switching the source menu to
 * HLS makes "hls" the current source and runs the callback (kind 22), and the end of an HLS load
 * clears hlsState only while it is still the load it was started for (kind 23).
 */
package app.tasks

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.anime.ContentItem
import app.catalog.TvDetails
import app.content3.ApiProvider
import app.content3.ProgressRepository
import app.content3.WatchlistRepository
import app.continuation.TokenManager
import app.player.ui.UiDispatcher
import app.progress.ProgressSyncer
import app.tvdetails.SourceMenu
import app.tvdetails.Success
import app.tvdetails.TimedValue
import app.tvdetails.TvDetailsViewModel
import java.util.Optional
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.database.TordelorDatabase
import org.tordelor.stub.BackendStub
import testing.runMainUntil
import testing.signIn

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DetailsTasksTest {
    /**
     * JUnit makes a new instance for each test, so each test starts its own stub server here and
     * tearDown stops it.
     */
    private val stub = BackendStub(BackendStub.load(java.io.File("stubs/org/tordelor/stub/catalogue.json"))).start()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val tokens = TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE))
    /**
     * A continuation that ignores its result, so a suspend task can be invoked straight from test
     * code; the asserts right after each invoke see only what the task did before it returned.
     */
    private val done = Continuation<Any?>(EmptyCoroutineContext) {}

    @After
    fun tearDown() {
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub.stop()
    }

    private fun film(): TvDetailsViewModel {
        // The stub's address goes into the system property before ApiProvider is built; tearDown
        // clears it so no later test inherits this server.
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub.baseUrl)
        val api = ApiProvider(context, tokens)
        runBlocking { signIn(stub, api, tokens) }
        val dao = Room.databaseBuilder(context, TordelorDatabase::class.java, "tordelor-database").build().watchlistDao()
        val progress = ProgressRepository(dao, ProgressSyncer(api.watchProgressApi, dao, tokens, Dispatchers.IO, Optional.empty()))
        val vm = TvDetailsViewModel(api.contentApi, progress, WatchlistRepository(api.watchlistApi),
            SavedStateHandle(mapOf("slug" to "tihaya-gavan", "type" to "MOVIE")))
        // Waits for both the loaded film and a non-empty source list, since kind 19 hands over the
        // first source.
        runMainUntil { vm.uiState.value is Success && vm.sources.value.isNotEmpty() }
        return vm
    }

    @Test
    fun torrentInfoSourceSwitchToHlsAndTheEndOfAnHlsLoad() {
        val vm = film()

        // The UiDispatcher stands as the receiver; kind 19 puts the source into its content.
        val info = UiDispatcher()
        SuspendTask(vm, info, null, 19).invoke(null, done)
        assertSame(vm.sources.value.first(), info.content)

        // Starts from a menu on source "a", so the switch to "hls" shows in both currentSourceId
        // and pendingSourceId.
        vm.candidatesStateFlow.value = SourceMenu(emptyList(), emptyList(), "a", null, null, emptySet(), null, "a")
        var called = false
        SuspendTask(vm, { called = true }, null, 22).invoke(null, done)
        assertEquals("hls", vm.candidatesStateFlow.value!!.currentSourceId)
        assertEquals("hls", vm.candidatesStateFlow.value!!.pendingSourceId())
        assertTrue(called)

        // Both timed values wrap the same loaded item and differ only in their stamps, 1 and 2.
        val item = (vm.uiState.value as Success).content as ContentItem
        val first = TimedValue(1L, TvDetails(item))
        val second = TimedValue(2L, TvDetails(item))
        // hlsState holds the newer load. Ending the older one (stamp 1) must leave it in place,
        // and only ending the load stored there, the same object, clears it.
        vm.hlsState = second
        SuspendTask(vm, first, null, 23).invoke(null, done)
        assertSame(second, vm.hlsState)
        SuspendTask(vm, second, null, 23).invoke(null, done)
        assertNull(vm.hlsState)
    }
}
