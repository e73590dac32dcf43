/*
 * The History tab's screen as a person uses it: CatalogScreen over CatalogViewModel (the app's own
 * repositories against the backend stand-in on loopback) shows the watched titles as cards; the
 * films filter leaves only the film; pressing a card opens its title by slug and type.
 */
package app.ui.catalog

import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.content3.ApiProvider
import app.content3.ProgressRepository
import app.continuation.TokenManager
import app.progress.ProgressSyncer
import app.usecase.ContinueWatchingUseCase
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
 * The screen is driven through Compose semantics by visible text, while readiness is judged from
 * CatalogViewModel's state.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HistoryScreenTest {
    /**
     * No activity type is needed, because the screen is set as plain content.
     */
    @get:Rule
    val compose = createComposeRule()
    /**
     * A fresh stub is started for each test instance and stopped in tearDown.
     */
    private val stub = BackendStub(BackendStub.load(java.io.File("stubs/org/tordelor/stub/catalogue.json"))).start()

    @After
    fun tearDown() {
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub.stop()
    }

    @Test
    fun watchedTitlesShowAndOpen() {
        // The base URL has to be set before ApiProvider is built, and it is cleared in tearDown.
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub.baseUrl)
        val context = ApplicationProvider.getApplicationContext<Context>()
        val tokens = TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE))
        val api = ApiProvider(context, tokens)
        runBlocking {
            signIn(stub, api, tokens)
            // The film m2 is recorded at 1,200 of 6,000 seconds; below, the series s1 gets
            // progress on its episode s1-s1e2. These two records are the two cards the screen
            // should show.
            api.watchProgressApi.updateWatchProgress("m2", WatchProgressUpdateRequest(watchedSeconds = 1_200, totalSeconds = 6_000))
            api.watchProgressApi.updateEpisodeProgress("s1", "s1-s1e2", WatchProgressUpdateRequest(watchedSeconds = 300, totalSeconds = 2_400))
        }
        // The repository is built only after the uploads, so its first load can already find both
        // records.
        val dao = Room.databaseBuilder(context, TordelorDatabase::class.java, "tordelor-database").build().watchlistDao()
        val repository = ProgressRepository(dao, ProgressSyncer(api.watchProgressApi, dao, tokens, Dispatchers.IO, Optional.empty()))
        val vm = CatalogViewModel(ContinueWatchingUseCase(repository))
        // The click callback's slug and type are captured here so the test can check what a card
        // opens.
        var opened: Pair<String, String>? = null
        compose.setContent { CatalogScreen(onContentClick = { slug, type -> opened = slug to type }, viewModel = vm) }

        // The two items have to be in state before any node is looked up, or the text checks could
        // run against an empty screen.
        runMainUntil { !vm.state.value.isLoading && vm.state.value.items.size == 2 }
        compose.onNodeWithText("Ночной экспресс").assertExists()
        compose.onNodeWithText("Город ветров").performClick()
        // The card for series s1 opens by its slug and type, not by its content id.
        assertEquals("gorod-vetrov" to "SERIES", opened)

        // This filter leaves only the film; the wait below needs loading finished and one item
        // before the nodes are checked.
        compose.onNodeWithText("Фильмы").performClick()
        runMainUntil { !vm.state.value.isLoading && vm.state.value.items.size == 1 }
        compose.onNodeWithText("Город ветров").assertDoesNotExist()
        compose.onNodeWithText("Ночной экспресс").assertExists()
    }
}
