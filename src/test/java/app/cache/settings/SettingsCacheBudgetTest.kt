/*
 * A setting round trip through SettingsViewModel as the app joins it: the user_preferences store
 * behind PendingInstallRepository, the torrent cache manager whose quota follows that store, and
 * the profile API against the backend stand-in. Choosing a cache budget on the screen stores it,
 * the view model reads it back, and the cache manager's quota takes it (a small budget is raised
 * to 4 GiB, -1 is no limit).
 */
package app.cache.settings

import testing.runMainUntil
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.anime.CacheBudget
import app.cache.CacheSettings
import app.cache2.CacheManager
import app.content3.ApiProvider
import app.content3.UserProfileRepository
import app.continuation.TokenManager
import app.player.PlayerBehaviorConfig
import app.settings.PendingInstallRepository
import app.torrent2.TorrentEngineConfig
import app.usecase.DelegatingFetcher
import java.io.File
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.database.TordelorDatabase
import org.tordelor.stub.BackendStub
import org.tordelor.torrent.libtorrent.ZeroedBuffer
import org.tordelor.tv.cacheQuota
import org.tordelor.tv.userPreferences

/**
 * One user_preferences DataStore is shared by PendingInstallRepository, which SettingsViewModel
 * writes through, and by cacheQuota, which feeds CacheManager. A budget chosen on the view model
 * therefore reaches the quota with no direct call between the two. A collector on MainScope
 * records each value vm.cacheBudget emits. The test sets three budgets in turn, waits until the
 * recorded value matches each one, and then reads the quota's limit once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SettingsCacheBudgetTest {
    private val stub = BackendStub(BackendStub.load(File("stubs/org/tordelor/stub/catalogue.json")))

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


    @Test
    fun aChosenCacheBudgetIsKeptAndSetsTheCacheQuota() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val preferences = userPreferences(context)
        val repository = PendingInstallRepository(preferences)
        val db = Room.inMemoryDatabaseBuilder(context, TordelorDatabase::class.java).build()
        val cacheManager = CacheManager(context, db.contentDao(), cacheQuota(preferences))
        val api = ApiProvider(context, TokenManager(context.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE)))
        val profile = DelegatingFetcher(UserProfileRepository(api.userProfileApi))
        val vm = SettingsViewModel(
            repository, profile, profile, profile, cacheManager, PlayerBehaviorConfig(),
            CacheSettings(repository, TorrentEngineConfig(), null, ZeroedBuffer()),
        )
        val seen = mutableListOf<CacheBudget>()
        // This keeps the budget flow collected on the main thread for the whole test. The checks
        // look only at the newest recorded value, and the job is cancelled at the end.
        val watcher = MainScope().launch { vm.cacheBudget.collect { seen += it } }

        // Before any write, the view model reports Default.
        runMainUntil { seen.lastOrNull() == CacheBudget.Default }
        vm.setCacheBudget(20_000_000_000L)
        runMainUntil { seen.lastOrNull() == CacheBudget.Bytes(20_000_000_000L) }
        // 20,000,000,000 is above the 4 GiB floor, so it is kept unchanged in both the view model
        // and the quota.
        assertEquals(20_000_000_000L, runBlocking { cacheManager.quota.limit.first() })

        vm.setCacheBudget(1_000_000L)
        // 1,000,000 bytes is under the 4 GiB floor, so it is raised to 4,294,967,296 (4 × 1024³).
        runMainUntil { seen.lastOrNull() == CacheBudget.Bytes(4_294_967_296L) }
        assertEquals(4_294_967_296L, runBlocking { cacheManager.quota.limit.first() })

        vm.setCacheBudget(-1L)
        runMainUntil { seen.lastOrNull() == CacheBudget.Unlimited }
        // -1 means no limit: the budget becomes Unlimited and the quota's limit becomes
        // Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, runBlocking { cacheManager.quota.limit.first() })
        watcher.cancel()
    }
}
