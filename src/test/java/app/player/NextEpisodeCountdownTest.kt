/*
 * The next-episode countdown job: the first episode of a series plays out in PlayerScreen, the
 * countdown card (NextEpisodeCard) names the next episode and counts the seconds down, and when it
 * reaches the end PlaybackController starts the second episode.
 */
package app.player

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.SavedStateHandle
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
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.database.TordelorDatabase
import org.tordelor.stub.BackendStub
import testing.runMainUntil
import testing.signIn

/**
 * Robolectric runs this test with the plain android.app.Application, so the test builds every
 * collaborator itself, from the token store to the controller.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NextEpisodeCountdownTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * Port 0 lets the OS pick a free loopback port; serveTracksNode serves the episodes' node on
     * this server, and tearDown stops it.
     */
    private val media = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * signIn stores the session here, and ApiProvider is built over the same TokenManager, so
     * later API calls carry that session.
     */
    private val tokens = TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE))
    /**
     * Assigned only inside the test, because the stub's catalogue needs the node URL, which exists
     * only after serveTracksNode has run.
     */
    private lateinit var stub: BackendStub

    @After
    fun tearDown() {
        // Clearing the property keeps a later test in the same JVM from reaching this stopped stub
        // through ApiProvider.
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub.stop()
        media.stop(0)
        forgetTestDecoder()
    }

    @Test
    fun theCountdownCardLeadsToTheNextEpisode() {
        val node = serveTracksNode(media, decoder = false)
        // The series' episodes stream from the node served here.
        val titles = BackendStub.load(java.io.File("stubs/org/tordelor/stub/catalogue.json")).map {
            // Each title is written out as text, and every "{base}media/..." value, up to the next
            // quote, is replaced by the node URL. For example, "{base}media/ep2.m3u8" becomes the
            // loopback node, so every episode streams from it.
            Json.parseToJsonElement(it.toString().replace(Regex("\\{base\\}media/[^\"]*"), node)) as JsonObject
        }
        stub = BackendStub(titles).start()
        // Set before ApiProvider is created on the next line, so the provider is built against the
        // stub's address.
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub.baseUrl)
        val api = ApiProvider(context, tokens)
        // Blocks until sign-in completes, so the token exists before the view model makes its
        // first content call.
        runBlocking { signIn(stub, api, tokens) }
        val dao = Room.databaseBuilder(context, TordelorDatabase::class.java, "tordelor-database").build().watchlistDao()
        // ProgressRepository and ProgressSyncer share one DAO from a named Room database, so local
        // saves and server sync work on the same rows.
        val progress = ProgressRepository(dao, ProgressSyncer(api.watchProgressApi, dao, tokens, Dispatchers.IO, Optional.empty()))
        val vm = TvDetailsViewModel(api.contentApi, progress, WatchlistRepository(api.watchlistApi), SavedStateHandle(mapOf("slug" to "gorod-vetrov", "type" to "SERIES")))
        // Both details and seasons must have arrived, because play needs an episode taken from
        // seasons.
        runMainUntil { vm.uiState.value is Success && vm.seasons.value.isNotEmpty() }
        vm.play(vm.seasons.value.first().episodes.first())
        runMainUntil { vm.handOff.value != null }
        // Resuming the first episode 17 s in makes it end soon, so the countdown appears without
        // the whole episode playing.
        val first = vm.handOff.value!!.let { it.copy(resume = it.resume.copy(positionMs = 17_000L)) }

        val controller = PlaybackController(context, api.contentApi, progress)
        compose.setContent { PlayerScreen({}, controller) }
        controller.start(first)
        // A missing state or countdown reads as 0, and 0 is outside 1..14, so the wait ends only
        // while the card is actually counting down.
        runMainUntil { compose.waitForIdle(); (controller.state.value?.countdown?.intValue ?: 0) in 1..14 }
        compose.onNodeWithText("2. Серия 2").assertExists()
        // Matched as a substring because the text continues with the remaining seconds.
        compose.onNodeWithText("Следующая серия через", substring = true).assertExists()

        // Nothing is pressed here: the controller must move to episode 2 on its own once the
        // countdown runs out.
        runMainUntil { compose.waitForIdle(); controller.playing.value?.episode?.number == 2 }
        compose.onNodeWithText("2. Серия 2").assertDoesNotExist()
        // The next episode starts from 0 even though the first one was resumed at 17 s, so the
        // resume position is not carried over.
        assertEquals(0L, controller.playing.value!!.resume.positionMs)
        controller.stop()
    }
}
