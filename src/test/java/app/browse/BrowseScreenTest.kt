/*
 * The search screen over SearchViewModel (ApiHolder and ContentRepository2 on ApiProvider's
 * ContentApi) against the backend stand-in with the sample catalogue: the popular titles show
 * first, text typed into the field finds the matching title, its card opens it, the clear button
 * brings the popular titles back, a word that matches none says so.
 */
package app.browse

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import app.anime.ContentType
import app.content3.ApiHolder
import app.content3.ApiProvider
import app.content3.ContentRepository2
import app.continuation.TokenManager
import app.filegrid.SearchViewModel
import java.io.File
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
 * The test builds the real network stack pointed at BackendStub: ApiProvider over a TokenManager
 * with no sign-in. Its ContentApi goes to SearchViewModel, and BrowseScreen renders that view
 * model while recording the slug and type it reports when a card is opened. Every wait goes
 * through runMainUntil with the shown helper, because results arrive asynchronously and the screen
 * changes only after the main looper runs.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, qualifiers = "w960dp-h1400dp")
class BrowseScreenTest {
    @get:Rule
    val compose = createComposeRule()
    /**
     * The stub starts as soon as the test class is constructed, because start returns the stub.
     * The catalogue path is relative to the directory the tests run in.
     */
    private val stub = BackendStub(BackendStub.load(File("stubs/org/tordelor/stub/catalogue.json"))).start()

    @After
    fun tearDown() {
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub.stop()
    }

    /**
     * Counting matching nodes, rather than calling onNodeWithText, returns a plain false while the
     * text is absent instead of throwing. That lets runMainUntil poll it.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun typedWordShowsTheMatchingTitles() {
        // This is set before ApiProvider is built, so its ContentApi targets the stub.
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub.baseUrl)
        val context = ApplicationProvider.getApplicationContext<Context>()
        val api = ApiProvider(context, TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE)))
        val vm = SearchViewModel(ApiHolder(api.contentApi), ContentRepository2(api.contentApi))
        var opened: Pair<String, ContentType>? = null
        compose.setContent { BrowseScreen({ slug, type -> opened = slug to type }, viewModel = vm) }

        runMainUntil { shown("Популярное") && shown("Тихая гавань") }
        compose.onNode(hasSetTextAction()).performTextInput("гав")
        runMainUntil { shown("Найдено: «гав»") }
        // The header can change before the list does, so this also waits until the non-matching
        // title is gone.
        runMainUntil { shown("Тихая гавань") && !shown("Ночной экспресс") }
        compose.onNodeWithText("Тихая гавань").performClick()
        // The card passes its slug and type to the callback, which stores them in opened.
        assertEquals("tihaya-gavan" to ContentType.MOVIE, opened)

        compose.onNodeWithText("Очистить").performClick()
        runMainUntil { shown("Популярное") && shown("Ночной экспресс") }
        compose.onNode(hasSetTextAction()).performTextInput("пингвин")
        runMainUntil { shown("По запросу «пингвин» ничего не найдено") }
    }
}
