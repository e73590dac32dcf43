/*
 * The torrent path of the player job: a film with no stream node, only a torrent source (the
 * backend stand-in's staryi-dom, its .torrent and file in the libtorrent stand-in's seed folder),
 * is handed off by TvDetailsViewModel; PlaybackController has its TorrentSourceSelector open and
 * probe the candidate through the Hilt graph's torrent engine (the device has a decoder for its
 * video: testing.withVideoDecoder), and ExoPlayer plays the file it reads through
 * SessionDataSource from the stand-in's swarm. An episode of a series without a node plays from its
 * torrent the same way, and the next episode from its own torrent.
 */
package app.player

import android.app.Application
import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.media3.common.Player
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.content3.ApiProvider
import app.content3.ProgressRepository
import app.content3.WatchlistRepository
import app.continuation.TokenManager
import app.preparation.DeviceCodecSupport
import app.preparation.TorrentSourceSelector
import app.torrent2.TorrentSession
import app.progress.ProgressSyncer
import app.tvdetails.Success
import app.tvdetails.TvDetailsViewModel
import dagger.hilt.android.internal.modules.ApplicationContextModule
import java.io.File
import java.nio.file.Files
import java.util.Optional
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.database.TordelorDatabase
import org.tordelor.stub.BackendStub
import org.tordelor.torrent.libtorrent.TorrentEngine
import org.tordelor.tv.SingletonComponentImpl
import testing.runMainUntil
import testing.signIn
import testing.film
import testing.seed
import testing.withVideoDecoder

/**
 * The Application is plain, so the Hilt graph is built explicitly with SingletonComponentImpl in
 * each test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayerTorrentJobTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val tokens = TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE))
    /**
     * A fresh temporary folder per test instance. Its path is handed to the torrent engine through
     * the libtorrent.stub.seeds property in init.
     */
    private val seeds: File = Files.createTempDirectory("seeds").toFile()
    // The catalogue with the stream nodes of gorod-vetrov's first two episodes taken off: only their torrents are left.
    private val stub = BackendStub(BackendStub.load(File("stubs/org/tordelor/stub/catalogue.json")).map { withoutNodes(it) as JsonObject }).start()

    /**
     * Walks the JSON tree recursively. An object whose id is s1-s1e1 or s1-s1e2 gets "streams" set
     * to an empty array, replacing any existing value, and its children are not visited. Other
     * objects and arrays are rebuilt with every child mapped, and primitives are returned
     * unchanged. For example, {"id":"s1-s1e1","streams":[{...}]} becomes
     * {"id":"s1-s1e1","streams":[]}.
     */
    private fun withoutNodes(e: JsonElement): JsonElement = when {
        e is JsonObject && e["id"] in setOf(JsonPrimitive("s1-s1e1"), JsonPrimitive("s1-s1e2")) -> JsonObject(e + ("streams" to JsonArray(emptyList())))
        e is JsonObject -> JsonObject(e.mapValues { withoutNodes(it.value) })
        e is JsonArray -> JsonArray(e.map(::withoutNodes))
        else -> e
    }

    /**
     * Runs after the property initializers, so the BackendStub has already started. Both the
     * decoder and the seed folder are in place before any test builds the engine.
     */
    init {
        withVideoDecoder()
        System.setProperty("libtorrent.stub.seeds", seeds.path)
    }

    @After
    fun tearDown() {
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub.stop()
    }

    @Test
    fun aTorrentOnlyFilmPlaysFromItsTorrentThroughTheEngine() {
        // Places the torrent and file for slug staryi-dom in the seed folder. The asserts below
        // expect 20 s of video from film().
        seed(seeds, "staryi-dom", film())
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub.baseUrl)
        val api = ApiProvider(context, tokens)
        runBlocking { signIn(stub, api, tokens) }
        // An on-disk Room database under a fixed name. Each test opens it again rather than using
        // an in-memory one.
        val dao = Room.databaseBuilder(context, TordelorDatabase::class.java, "tordelor-database").build().watchlistDao()
        val progress = ProgressRepository(dao, ProgressSyncer(api.watchProgressApi, dao, tokens, Dispatchers.IO, Optional.empty()))
        val graph = SingletonComponentImpl(ApplicationContextModule(context as Application))
        // The graph's torrent session provider is cast to TorrentEngine, the type
        // TorrentSourceSelector takes.
        val selector = TorrentSourceSelector(graph.torrentSessionProvider.get() as TorrentEngine, DeviceCodecSupport(context))
        val vm = TvDetailsViewModel(api.contentApi, progress, WatchlistRepository(api.watchlistApi),
            SavedStateHandle(mapOf("slug" to "staryi-dom", "type" to "MOVIE")), selector)
        // The wait covers both Success and a non-empty source list, since staryi-dom offers only
        // its torrent and play needs a source.
        runMainUntil { vm.uiState.value is Success && vm.sources.value.isNotEmpty() }
        vm.play()
        runMainUntil { vm.handOff.value != null }

        // Passing the view model's own sourceSelector lets the controller use the selector that
        // already probed the candidate.
        val controller = PlaybackController(context, api.contentApi, progress, selector = vm.sourceSelector)
        controller.start(vm.handOff.value!!)
        // Waits for any outcome (failure, player error or ready), so a failing case ends the wait.
        // The asserts after it tell which outcome happened.
        runMainUntil { controller.failure.value != null || controller.state.value?.player?.let { it.playerError != null || it.playbackState == Player.STATE_READY } == true }
        assertEquals(null, controller.failure.value)
        val state = controller.state.value!!
        assertEquals(null, state.player.playerError)
        assertNotNull(state.currentTorrent)
        // Three seconds of playback means data really flowed through the torrent. The error check
        // is then repeated.
        runMainUntil { state.player.currentPosition >= 3_000L }
        assertEquals(null, state.player.playerError)
        // Integer division drops the part below a second, so 20_432 ms becomes 20_000.
        assertEquals(20_000L, state.player.duration / 1000 * 1000)
        controller.stop()
    }

    @Test
    fun anEpisodeWithoutANodePlaysFromItsTorrentAndTheNextEpisodeFromItsOwn() {
        seed(seeds, "gorod-vetrov-s1e1", film())
        // film(10) gives the second episode 10 s, so its duration differs from the first episode's
        // and shows which file is playing.
        seed(seeds, "gorod-vetrov-s1e2", film(10))
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub.baseUrl)
        val api = ApiProvider(context, tokens)
        runBlocking { signIn(stub, api, tokens) }
        val dao = Room.databaseBuilder(context, TordelorDatabase::class.java, "tordelor-database").build().watchlistDao()
        val progress = ProgressRepository(dao, ProgressSyncer(api.watchProgressApi, dao, tokens, Dispatchers.IO, Optional.empty()))
        val selector = TorrentSourceSelector(SingletonComponentImpl(ApplicationContextModule(context as Application)).torrentSessionProvider.get() as TorrentEngine, DeviceCodecSupport(context))
        val vm = TvDetailsViewModel(api.contentApi, progress, WatchlistRepository(api.watchlistApi),
            SavedStateHandle(mapOf("slug" to "gorod-vetrov", "type" to "SERIES")), selector)
        // Waits for episodes instead of sources, because play on a series starts from its episode
        // list.
        runMainUntil { vm.uiState.value is Success && vm.episodes().isNotEmpty() }
        vm.play()
        runMainUntil { vm.handOff.value != null }

        val controller = PlaybackController(context, api.contentApi, progress, selector = vm.sourceSelector)
        controller.start(vm.handOff.value!!)
        // The state is read right after start, before the wait, and the wait below polls it.
        val state = controller.state.value!!
        // Checks playbackError in addition to failure, so a source error also ends the wait.
        runMainUntil { controller.failure.value != null || state.playbackError.value != null || state.player.playbackState == Player.STATE_READY }
        assertEquals(null, controller.failure.value)
        assertEquals("gorod-vetrov-s1e1.mp4", (state.currentTorrent as TorrentSession).getName())
        assertEquals(20_000L, state.player.duration / 1000 * 1000)

        // The identity check !== below sees that a new torrent session replaced this one.
        val first = state.currentTorrent
        // Triggers the same action as the player's next-episode control.
        state.onNextEpisode.value!!()
        runMainUntil { controller.failure.value != null || state.currentTorrent !== first && state.player.playbackState == Player.STATE_READY }
        assertEquals("s1-s1e2", controller.playing.value?.episode?.id)
        assertEquals("gorod-vetrov-s1e2.mp4", (state.currentTorrent as TorrentSession).getName())
        // Ten seconds matches film(10) seeded for the second episode.
        assertEquals(10_000L, state.player.duration / 1000 * 1000)
        controller.stop()
    }
}
