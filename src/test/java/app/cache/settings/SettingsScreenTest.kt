/*
 * The settings screen as the settings route draws it, over SettingsViewModel joined as the app
 * joins it (the user_preferences store behind PendingInstallRepository, the cache manager on Room,
 * the profile API against the backend stand-in). With the remote's keys a person moves down to the
 * playback priority row, opens its dialog and picks the other choice; the row shows it, and a fresh
 * view model reads it back from the store, as after a restart.
 */
package app.cache.settings

import android.content.Context
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.pressKey
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.anime.PlaybackPriority
import app.cache.CacheSettings
import app.cache2.CacheManager
import app.content.ClearCacheStatus
import app.content3.ApiProvider
import app.content3.UserProfileRepository
import app.continuation.TokenManager
import app.player.PlayerBehaviorConfig
import app.settings.PendingInstallRepository
import app.torrent2.TorrentEngineConfig
import app.usecase.DelegatingFetcher
import java.io.File
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.database.TordelorDatabase
import org.tordelor.stub.BackendStub
import org.tordelor.torrent.libtorrent.ZeroedBuffer
import org.tordelor.tv.cacheQuota
import org.tordelor.tv.userPreferences
import testing.runMainUntil

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SettingsScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val stub = BackendStub(BackendStub.load(File("stubs/org/tordelor/stub/catalogue.json")))
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val preferences by lazy { userPreferences(context) }
    private val db by lazy { Room.inMemoryDatabaseBuilder(context, TordelorDatabase::class.java).build() }

    @Before
    fun setUp() {
        stub.start()
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub.baseUrl)
    }

    @After
    fun tearDown() {
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub.stop()
    }

    private fun viewModel(): SettingsViewModel {
        val repository = PendingInstallRepository(preferences)
        val api = ApiProvider(context, TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE)))
        val profile = DelegatingFetcher(UserProfileRepository(api.userProfileApi))
        return SettingsViewModel(
            repository, profile, profile, profile, CacheManager(context, db.contentDao(), cacheQuota(preferences)),
            PlayerBehaviorConfig(), CacheSettings(repository, TorrentEngineConfig(), null, ZeroedBuffer()),
        )
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun thePlaybackPriorityChosenWithTheRemoteIsKept() {
        compose.setContent { CacheSettingsScreen(onAboutClick = {}, onBack = {}, viewModel = viewModel()) }
        compose.onNodeWithText(PlaybackPriority.Speed.name).assertExists()

        // The TV starts with the first row focused; here the first key brings focus in. Five rows
        // down is the playback priority, whose dialog (a window of its own) opens on the current
        // choice; one down and enter pick the other.
        compose.onRoot().performKeyInput { repeat(6) { pressKey(Key.DirectionDown) }; pressKey(Key.Enter) }
        compose.waitForIdle()
        compose.onAllNodes(isRoot()).onLast().performKeyInput { pressKey(Key.DirectionDown); pressKey(Key.Enter) }
        compose.waitForIdle()
        // The row shows the choice once the store has it. A view model whose reading starts while
        // the store's first write is still going misses that write (the DataStore does so here), so
        // the fresh one below is made after it, as after a restart.
        runMainUntil { compose.onAllNodesWithText(PlaybackPriority.Quality.name).fetchSemanticsNodes().isNotEmpty() }

        val next = viewModel()
        val watcher = MainScope().launch { next.playbackPriority.collect { } }
        runMainUntil { next.playbackPriority.value == PlaybackPriority.Quality }
        watcher.cancel()
    }

    /**
     * The cache window, opened from its row, shows what the cache folder holds and clears the
     * cache after the confirmation. The rows are
     * pressed through their click action: a touch would put the window in touch mode for the tests
     * after it.
     */
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun theVideoCacheWindowClearsTheCache() {
        val vm = viewModel()
        compose.setContent { CacheSettingsScreen(onAboutClick = {}, onBack = {}, viewModel = vm) }
        vm.torrentCacheManager.cacheDir.mkdirs()
        compose.onNodeWithText("Кэш видео").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        // The window measures the cache folder on opening: empty, against the default 8 GB budget.
        runMainUntil { compose.onAllNodesWithText("Занято", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Очистить кэш").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("Очистить").performSemanticsAction(SemanticsActions.OnClick)
        runMainUntil { vm.clearCacheStateFlow.value == ClearCacheStatus.Cleared }
        compose.onNodeWithText("Кэш очищен").assertExists()
        // Back closes the window, so no dialog outlives the test.
        compose.onAllNodes(isRoot()).onLast().performKeyInput { pressKey(Key.Back) }
        compose.waitForIdle()
    }
}
