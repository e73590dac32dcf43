/*
 * The home screen over HomeViewModel as Hilt joins it (ContentRepository2 on ApiProvider's
 * ContentApi, ContinueWatchingUseCase, WatchProgressSource) against the backend stand-in with the
 * sample catalogue: the banner shows the first featured title, the rows are filled from the server,
 * and choosing a row's card opens that title by slug and type.
 */
package app.settings

import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.anime.ContentType
import app.content3.ApiProvider
import app.content3.ContentRepository2
import app.content3.ProgressRepository
import app.content3.WatchlistRepository
import app.continuation.TokenManager
import app.home.HomeViewModel
import app.progress.ProgressSyncer
import app.torrent.PlayerWindow
import app.usecase.ContinueWatchingUseCase
import app.usecase.WatchProgressSource
import coil3.ImageLoader
import java.io.File
import java.util.Optional
import kotlinx.coroutines.Dispatchers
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

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, qualifiers = "w960dp-h1400dp")
class HomeScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private val stub = BackendStub(BackendStub.load(File("stubs/org/tordelor/stub/catalogue.json"))).start()

    @After
    fun tearDown() {
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub.stop()
    }

    @Test
    fun rowsComeFromTheServerAndACardOpensItsTitle() {
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub.baseUrl)
        val context = ApplicationProvider.getApplicationContext<Context>()
        val tokens = TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE))
        val api = ApiProvider(context, tokens)
        val dao = Room.databaseBuilder(context, TordelorDatabase::class.java, "tordelor-database").build().watchlistDao()
        val progress = ContinueWatchingUseCase(
            ProgressRepository(dao, ProgressSyncer(api.watchProgressApi, dao, tokens, Dispatchers.IO, Optional.empty())),
        )
        val watchlist = WatchProgressSource(WatchlistRepository(api.watchlistApi))
        val vm = HomeViewModel(
            ContentRepository2(api.contentApi), progress, progress, progress, progress, watchlist, watchlist,
            ImageLoader(context), PlayerWindow(), context,
        )
        var opened: Pair<String, ContentType>? = null
        compose.setContent { SettingsScreen({ slug, type -> opened = slug to type }, { _, _, _ -> }, viewModel = vm) }

        runMainUntil { compose.onAllNodesWithText("Популярные сериалы").fetchSemanticsNodes().isNotEmpty() }
        // The banner shows the first featured title; the series row starts with the server's first series.
        compose.onAllNodesWithText("Тихая гавань").onFirst().assertExists()
        compose.onAllNodesWithText("Тайны озера").onFirst().performClick()
        assertEquals("tayny-ozera" to ContentType.SERIES, opened)
    }

}
