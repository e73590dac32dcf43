/*
 * The settings screen's jobs through SettingsViewModel as the app joins it (the user_preferences
 * store behind PendingInstallRepository, the torrent cache manager on Room, the profile API against
 * the backend stand-in): a changed setting is kept for the next view model (as after a restart),
 * clearing the cache removes the cached torrent and its folder but keeps an offline download, and
 * the subtitles switch is saved to the user's profile on the server.
 */
package app.cache.settings

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.anime.PlaybackPriority
import app.cache.CacheSettings
import app.cache2.CacheManager
import app.content.ClearCacheStatus
import app.content3.ApiProvider
import app.content3.UserProfileRepository
import app.continuation.TokenManager
import app.data.TorrentCacheEntity
import app.player.PlayerBehaviorConfig
import app.settings.PendingInstallRepository
import app.settings.SlowLoadPatience
import app.torrent2.TorrentEngineConfig
import app.usecase.DelegatingFetcher
import java.io.File
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.database.TordelorDatabase
import org.tordelor.stub.BackendStub
import org.tordelor.torrent.libtorrent.LazyValueProvider
import org.tordelor.torrent.libtorrent.ZeroedBuffer
import org.tordelor.tv.cacheQuota
import org.tordelor.tv.userPreferences
import testing.runMainUntil
import testing.signIn

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SettingsJobsTest {
    private val stub = BackendStub(BackendStub.load(File("stubs/org/tordelor/stub/catalogue.json")))
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val preferences by lazy { userPreferences(context) }
    private val db by lazy { Room.inMemoryDatabaseBuilder(context, TordelorDatabase::class.java).build() }
    private val cacheManager by lazy { CacheManager(context, db.contentDao(), cacheQuota(preferences)) }
    private val tokens by lazy { TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE)) }
    private val api by lazy { ApiProvider(context, tokens) }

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

    private fun viewModel(profile: DelegatingFetcher = DelegatingFetcher(UserProfileRepository(api.userProfileApi))): SettingsViewModel {
        val repository = PendingInstallRepository(preferences)
        return SettingsViewModel(
            repository, profile, profile, profile, cacheManager, PlayerBehaviorConfig(),
            CacheSettings(repository, TorrentEngineConfig(), null, ZeroedBuffer()),
        )
    }

    @Test
    fun aChangedSettingIsKeptForTheNextViewModel() {
        val first = viewModel()
        first.setPlaybackPriority(PlaybackPriority.entries.last())
        first.setSlowLoadPatience(SlowLoadPatience.entries.last())
        first.setAutoplay(false)
        // The next view model starts as after a restart, once the store has taken the three writes:
        // an empty edit queues behind them. Reads overlapping the first write can fail or go stale
        // in DataStore 1.1.1.
        val saved = MainScope().launch { preferences.edit { } }
        runMainUntil { saved.isCompleted }

        val second = viewModel()
        val watcher = MainScope().launch {
            launch { second.playbackPriority.collect { } }
            launch { second.slowLoadPatience.collect { } }
            launch { second.autoplay.collect { } }
        }
        runMainUntil {
            second.playbackPriority.value == PlaybackPriority.entries.last() &&
                second.slowLoadPatience.value == SlowLoadPatience.entries.last() && !second.autoplay.value
        }
        watcher.cancel()
    }

    @Test
    fun clearingTheCacheRemovesCachedTorrentsButKeepsDownloads() {
        val cached = File(context.cacheDir, "torrents/aaaa").apply { mkdirs(); resolve("piece").writeText("x") }
        val download = File(context.filesDir, "downloads/bbbb").apply { mkdirs() }
        runBlocking {
            db.contentDao().upsert(TorrentCacheEntity("aaaa", cached.path, 1, 1, 1, false, 0, "cache:main", "1"))
            db.contentDao().upsert(TorrentCacheEntity("bbbb", download.path, 1, 1, 1, false, 0, "library:main", "1"))
        }
        val vm = viewModel()

        vm.clearCache()
        runMainUntil { vm.clearCacheStateFlow.value == ClearCacheStatus.Cleared }

        assertEquals(listOf("bbbb"), runBlocking { db.contentDao().getAll() }.map { it.infoHash })
        assertFalse(cached.exists())
        assertTrue(download.exists())
    }

    @Test
    fun theMemoryOnlyCheckOfTheProviderAnswersAsTheCapability() {
        // classId 2 is the memory-only support check the cache settings read through ZeroedBuffer.
        assertEquals(ZeroedBuffer().buffer.invoke(), LazyValueProvider(2).invoke())
    }

    @Test
    fun theSubtitlesSwitchIsSavedToTheProfile() {
        runBlocking { signIn(stub, api, tokens) }
        val vm = viewModel()
        val watcher = MainScope().launch { vm.subtitles.collect { } }
        runMainUntil { vm.userProfile.value is ProfileLoaded }

        vm.setSubtitles(true)
        runMainUntil { vm.subtitles.value }

        // A fresh profile read from the server has it on (the switch shows before the write returns).
        val fresh = UserProfileRepository(api.userProfileApi)
        runMainUntil { runBlocking { fresh.refreshProfile() }.getOrThrow().subtitlesEnabled }
        watcher.cancel()
    }
}
