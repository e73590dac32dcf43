/*
 * A title's playback data through SourceLoader over ApiProvider's ContentApi against the backend
 * stand-in on loopback: the stream of a film comes as its StreamInfo and its torrents as
 * candidates; a film with no stream fails as StreamUnavailable (404 STREAM_NOT_AVAILABLE), and a
 * stream asked for without signing in as AuthRequiredError (401 AUTH_REQUIRED), both wrapping the
 * HTTP error.
 */
package app.content3

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.anime.StreamInfo
import app.anime.TorrentCandidate
import app.continuation.TokenManager
import app.state.PageState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.stub.BackendStub
import playback.Tag
import retrofit2.HttpException
import testing.signIn

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SourceLoaderTest {
    /**
     * Each test instance starts its own stub serving the catalogue fixture, and tearDown stops it.
     */
    private val stub = BackendStub(BackendStub.load(java.io.File("stubs/org/tordelor/stub/catalogue.json"))).start()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The same token store is handed both to ApiProvider and to signIn.
     */
    private val tokens = TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE))
    /**
     * A bare Tag with no members, passed to every SourceLoader.
     */
    private val request = object : Tag {}

    @After
    fun tearDown() {
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub.stop()
    }

    /**
     * Sets the base URL property to the stub before constructing ApiProvider. With signedIn false,
     * no sign-in happens, which the 401 test relies on.
     */
    private fun api(signedIn: Boolean): ApiProvider = runBlocking {
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub.baseUrl)
        ApiProvider(context, tokens).also { if (signedIn) signIn(stub, it, tokens) }
    }

    /**
     * Runs a loader against a collector that records every emitted state in order. Index 0 is the
     * first emission (Loading) and index 1 is the outcome.
     */
    private fun steps(load: suspend (FlowCollector<Any>) -> Unit): List<Any> = runBlocking {
        ArrayList<Any>().also { steps -> load(FlowCollector { steps.add(it) }) }
    }

    @Test
    fun aFilmsStreamAndTorrentsLoadAndAFilmWithoutAStreamIsUnavailable() {
        val fetcher = DetailFetcher(api(signedIn = true).contentApi)
        // loadStream and loadTorrents each emit Loading and then a result. For m1 the torrent list
        // holds exactly one TorrentCandidate.
        val stream = steps { SourceLoader(fetcher, "m1", request).loadStream(it) }
        assertEquals(PageState.Loading, stream[0])
        assertTrue(((stream[1] as PageState.Success).value as StreamInfo).nodes.isNotEmpty())
        val torrents = (steps { SourceLoader(fetcher, "m1", request).loadTorrents(it) }[1] as PageState.Success).value as List<*>
        assertEquals(1, torrents.filterIsInstance<TorrentCandidate>().size)
        // The fixture has no stream for m5, so the stub's 404 arrives as a Failure whose error is
        // StreamUnavailable wrapping the HttpException.
        val none = (steps { SourceLoader(fetcher, "m5", request).loadStream(it) }[1] as PageState.Failure).error
        assertEquals(404, ((none as StreamUnavailable).cause as HttpException).code())
    }

    @Test
    fun aStreamAskedForWithoutSigningInNeedsAuthentication() {
        val fetcher = DetailFetcher(api(signedIn = false).contentApi)
        // Without sign-in, the same m1 stream request fails with AuthRequiredError around the 401.
        val failure = (steps { SourceLoader(fetcher, "m1", request).loadStream(it) }[1] as PageState.Failure).error
        assertEquals(401, ((failure as AuthRequiredError).cause as HttpException).code())
    }
}
