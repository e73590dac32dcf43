/*
 * The content layer's loaders through ApiProvider's ContentApi against the backend stand-in on
 * loopback: DetailFetcher finds a film asked for as a series (the series endpoint answers 404, the
 * film's does not) and a series with its seasons, and gives ContentNotFoundException for a slug no
 * type knows (cause: the last 404) or an id that is no slug (no request, no cause);
 * ContentListLoader emits Loading then the similar titles; SeriesRepository's flow loads a season.
 */
package app.content3

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.anime.ContentItem
import app.anime.ContentType
import app.anime.Movie
import app.anime.Season
import app.anime.Series
import app.continuation.TokenManager
import app.state.PageState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.stub.BackendStub
import retrofit2.HttpException
import testing.signIn

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ContentLoadersTest {
    private val stub = BackendStub(BackendStub.load(java.io.File("stubs/org/tordelor/stub/catalogue.json"))).start()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val tokens = TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE))

    @After
    fun tearDown() {
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub.stop()
    }

    private fun api(): ApiProvider = runBlocking {
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub.baseUrl)
        ApiProvider(context, tokens).also { signIn(stub, it, tokens) }
    }

    private fun notFound(fetcher: DetailFetcher, id: String): ContentNotFoundException = runBlocking {
        try {
            fetcher.fetchDetail(id, ContentType.MOVIE)
            throw AssertionError("expected ContentNotFoundException")
        } catch (e: ContentNotFoundException) {
            e
        }
    }

    @Test
    fun detailsAreFoundUnderAnyTypeAndListsAndSeasonsLoadInSteps() = runBlocking {
        val api = api()
        val fetcher = DetailFetcher(api.contentApi)
        val film = fetcher.fetchDetail("nochnoy-ekspress", ContentType.SERIES) as Movie
        assertEquals("Ночной экспресс", film.title)
        val series = fetcher.fetchDetail("gorod-vetrov", ContentType.MOVIE) as Series
        assertEquals(2, series.seasons.size)

        val steps = ArrayList<Any>()
        ContentListLoader(ContentType.MOVIE, fetcher, "m1").loadList(FlowCollector { steps.add(it) })
        assertEquals(PageState.Loading, steps[0])
        val similar = (steps[1] as PageState.Success).value as List<*>
        assertTrue(similar.isNotEmpty() && similar.all { it is ContentItem })

        val season = SeriesRepository(api.contentApi).observeSeries(2, "s1").toList()
        assertEquals(PageState.Loading, season[0])
        val loaded = (season[1] as PageState.Success).value as Season
        assertEquals(2, loaded.number)
        assertEquals(3, loaded.episodes.size)
    }

    @Test
    fun anUnknownSlugOrAnIdThatIsNoSlugIsNotFound() {
        val fetcher = DetailFetcher(api().contentApi)
        assertEquals(404, (notFound(fetcher, "net-takogo").cause as HttpException).code())
        assertNull(notFound(fetcher, "no slug!").cause)
    }
}
