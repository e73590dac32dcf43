/*
 * The My screen as a person uses it: TabsLayout with the My list tab (StateViewModel over
 * WatchlistRepository) and the History tab (CatalogViewModel over ProgressRepository), against the
 * backend stand-in on loopback. The film put on the watchlist shows under "Мой список" and opens as
 * its title; "История" shows the series watched and opens it too.
 */
package app.downloads

import android.content.Context
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.anime.ContentItem
import app.content3.ApiProvider
import app.content3.ProgressRepository
import app.content3.WatchlistRepository
import app.continuation.TokenManager
import app.progress.ProgressSyncer
import app.ui.catalog.CatalogViewModel
import app.usecase.ContinueWatchingUseCase
import app.usecase.WatchProgressSource
import java.util.Optional
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.database.TordelorDatabase
import org.tordelor.network.model.WatchProgressUpdateRequest
import org.tordelor.stub.BackendStub
import testing.runMainUntil
import testing.signIn

/**
 * Seeds the BackendStub server through a signed-in ApiProvider, then renders both My tabs and
 * clicks through them. The seed is one watchlist toggle for "m1" and one episode progress record
 * for series "s1". The list tab is fed by a StateViewModel over WatchlistRepository, and the
 * history tab by a CatalogViewModel over a ProgressRepository that uses a Room DAO. Both tabs
 * share one click callback, which appends (slug, index) to `opened`, so the assertions read the
 * clicks in the order they happened. The base URL property is set before any ApiProvider is built.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MyTabsTest {
    @get:Rule
    val compose = createComposeRule()
    /**
     * JUnit 4 makes a new instance for each test method, so each test gets its own started server,
     * which tearDown stops.
     */
    private val stub = BackendStub(BackendStub.load(java.io.File("stubs/org/tordelor/stub/catalogue.json"))).start()

    @After
    fun tearDown() {
        // System properties are shared by the whole JVM, so the URL is cleared to keep it from
        // reaching later tests.
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub.stop()
    }

    @Test
    fun myListAndHistoryShowTheirTitles() {
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub.baseUrl)
        val context = ApplicationProvider.getApplicationContext<Context>()
        val tokens = TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE))
        val api = ApiProvider(context, tokens)
        runBlocking {
            // Sign-in and the two seeding calls run in one runBlocking block, so they go in order
            // on the same tokens.
            signIn(stub, api, tokens)
            api.watchlistApi.toggleWatchlist("m1")
            // 300 of 2400 seconds watched on episode "s1-s1e2" of "s1", which is the series the
            // History tab later lists as "Город ветров".
            api.watchProgressApi.updateEpisodeProgress("s1", "s1-s1e2", WatchProgressUpdateRequest(watchedSeconds = 300, totalSeconds = 2_400))
        }
        val watchlist = WatchlistRepository(api.watchlistApi)
        val myList = StateViewModel(WatchProgressSource(watchlist), WatchProgressSource(watchlist))
        val dao = Room.databaseBuilder(context, TordelorDatabase::class.java, "tordelor-database").build().watchlistDao()
        val history = CatalogViewModel(ContinueWatchingUseCase(ProgressRepository(dao, ProgressSyncer(api.watchProgressApi, dao, tokens, Dispatchers.IO, Optional.empty()))))
        val opened = mutableListOf<Pair<String, Int>>()
        // The trailing Unit is there because `+=` on a list is a statement and can't be the
        // lambda's value, so Unit keeps the type (ContentItem, Int) -> Unit.
        val onContentClick = { item: ContentItem, index: Int -> opened += item.slug to index; Unit }
        compose.setContent {
            TabsLayout(Modifier, { MyListTab(onContentClick, myList) }, { HistoryTab(onContentClick, history) })
        }

        // The list must be done loading and hold exactly the one film that was toggled before the
        // title is looked up.
        runMainUntil { !myList.uiState.value.isLoading && myList.uiState.value.items.size == 1 }
        compose.onNodeWithText("Тихая гавань").performClick()
        assertEquals(listOf("tihaya-gavan" to 0), opened)

        compose.onNodeWithText("История").performClick()
        runMainUntil { !history.state.value.isLoading && history.state.value.items.size == 1 }
        // Once History is selected, the My list title is no longer in the tree, so this tab's
        // content shows alone.
        compose.onNodeWithText("Тихая гавань").assertDoesNotExist()
        compose.onNodeWithText("Город ветров").performClick()
        // last() is used because `opened` still holds the first click from the My list tab.
        assertEquals("gorod-vetrov" to 0, opened.last())
    }
}
