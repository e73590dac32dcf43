/*
 * A film with no stream node, only a torrent, is handed off to the player: PlaybackController
 * finds no stream, shows that the video is not available, and tells the server the torrent is
 * wanted (TorrentDemandReporter's "torrent_demand" playback event for the film).
 */
package app.player

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.content3.ApiProvider
import app.content3.ProgressRepository
import app.content3.WatchlistRepository
import app.continuation.TokenManager
import app.progress.ProgressSyncer
import app.torrent3.TorrentDemandReporter
import app.tvdetails.Success
import app.tvdetails.TvDetailsViewModel
import java.util.Optional
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.database.TordelorDatabase
import org.tordelor.stub.BackendStub
import testing.runMainUntil
import testing.signIn

/**
 * A plain Application without injection: the view model and the controller get their dependencies
 * by hand.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TorrentDemandTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val tokens = TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE))
    /**
     * The unchanged catalogue. Here staryi-dom has no stream node.
     */
    private val stub = BackendStub(BackendStub.load(java.io.File("stubs/org/tordelor/stub/catalogue.json"))).start()

    @After
    fun tearDown() {
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub.stop()
    }

    @Test
    fun aTorrentOnlyFilmIsReportedAsWanted() {
        // Set before ApiProvider is built, since the provider takes its base URL from this
        // property.
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub.baseUrl)
        val api = ApiProvider(context, tokens)
        // Signs in first, so the catalogue and playback-event requests carry the session from this
        // TokenManager.
        runBlocking { signIn(stub, api, tokens) }
        val dao = Room.databaseBuilder(context, TordelorDatabase::class.java, "tordelor-database").build().watchlistDao()
        val progress = ProgressRepository(dao, ProgressSyncer(api.watchProgressApi, dao, tokens, Dispatchers.IO, Optional.empty()))
        // No source selector is passed here, unlike in PlayerTorrentJobTest. The torrent is
        // reported as wanted but is not opened.
        val vm = TvDetailsViewModel(api.contentApi, progress, WatchlistRepository(api.watchlistApi), SavedStateHandle(mapOf("slug" to "staryi-dom", "type" to "MOVIE")))
        // The film must list its sources before play, or there is nothing to hand off.
        runMainUntil { vm.uiState.value is Success && vm.sources.value.isNotEmpty() }
        vm.play()
        runMainUntil { vm.handOff.value != null }

        // The reporter sends on Dispatchers.IO, so the event arrives after start returns.
        val controller = PlaybackController(context, api.contentApi, progress, demand = TorrentDemandReporter(api.contentApi, Dispatchers.IO))
        controller.start(vm.handOff.value!!)
        // Waits for both the failure and the event, because the reporter sends its event on IO and
        // the two can arrive in either order.
        runMainUntil { controller.failure.value != null && stub.playbackEvents.isNotEmpty() }
        assertEquals("Видео недоступно", controller.failure.value)
        // single() also checks that exactly one event was sent.
        val event = stub.playbackEvents.single()
        assertEquals("torrent_demand", event["event"]?.jsonPrimitive?.content)
        assertEquals("m5", event["contentId"]?.jsonPrimitive?.content)
        controller.stop()
    }
}
