/*
 * Offline downloads as a person meets them: a title's download is started through
 * BackgroundDownloader (the setting is on, the network is Wi-Fi), which adds its entry to the
 * registry and starts TorrentDownloadService; the service's progress reports show on the Downloads
 * tab; "Остановить" stops the service and ends the entry; "Удалить" deletes a finished download's
 * files, its torrent_cache row and its entry.
 */
package app.downloads

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.anime.ContentType
import app.cache.SettingsStore
import app.cache2.CacheManager
import app.cache2.CacheQuota
import app.cache2.DownloadCache
import app.data.TorrentCacheEntity
import app.download.DownloadIdle
import app.download.DownloadQueued
import app.download.DownloadRegistry
import app.download.DownloadSubject
import app.download.Downloading
import app.download.StopCause
import app.download.TransferRegistry
import app.settings.PendingInstallRepository
import app.settings.PreferenceKeys
import app.torrent.download.BackgroundDownloader
import app.torrent.download.DownloadGate
import app.torrent2.Magnet
import app.torrent2.NetworkKindMonitor
import app.torrent2.OwnerPurpose
import app.torrent2.TorrentStreamRequest
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.tordelor.database.TordelorDatabase
import org.tordelor.torrent.service.TorrentDownloadService
import testing.runMainUntil

/**
 * Runs under Robolectric with the plain Application, so the network state and the service start
 * and stop intents come from Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DownloadsTabTest {
    @get:Rule
    val compose = createComposeRule()

    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * A 40-character info hash used in the magnet, in the service intent extras, and as the cache
     * directory and row key.
     */
    private val hash = "c".repeat(40)

    /**
     * Writes backgroundDownloadEnabled as true into a preferences file under filesDir before
     * SettingsStore is built on that file.
     */
    private fun settings(): SettingsStore {
        val store = PreferenceDataStoreFactory.create { File(context.filesDir, "downloads_test.preferences_pb") }
        runBlocking { store.edit { it[PreferenceKeys.backgroundDownloadEnabled] = true } }
        return SettingsStore(PendingInstallRepository(store))
    }

    /**
     * Every subject has the same first argument and type and differs only by title.
     */
    private fun subject(title: String) = DownloadSubject("film", ContentType.MOVIE, title, null, null, null, null, null)

    @Test
    fun aDownloadStartsShowsItsProgressStopsAndAFinishedOneIsDeleted() {
        val registry = DownloadRegistry()
        val settings = settings()
        // The device is on Wi-Fi, as ConnectivityManager reports it.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        // Adds the Wi-Fi transport to the capabilities of the active network in Robolectric's
        // shadow ConnectivityManager.
        shadowOf(connectivity).setNetworkCapabilities(
            connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) },
        )
        // The downloader shares its registry with the view model, so entries it adds appear on the
        // tab.
        val downloader = BackgroundDownloader(
            context, NetworkKindMonitor(context), settings, Dispatchers.IO, DownloadGate(TransferRegistry()), registry,
        )
        // An in-memory database is enough because nothing here is reopened.
        val db = Room.inMemoryDatabaseBuilder(context, TordelorDatabase::class.java).build()
        val cache = CacheManager(context, db.contentDao(), CacheQuota(Long.MAX_VALUE))
        // DownloadCache is given the same cache manager and registry, so a delete reaches both the
        // files and rows and the entry.
        val viewModel = DownloadViewModel(registry, settings, downloader, DownloadCache(cache, registry))
        compose.setContent { DownloadsTab(FocusRequester(), FocusRequester(), viewModel) }

        // Start: the entry is listed and the service is asked to download the magnet.
        runMainUntil { downloader.stopSetting.value == true }
        // Starts only once stopSetting has loaded as true, which the wait just above ensures.
        downloader.startDownload(
            TorrentStreamRequest(hash, Magnet("magnet:?xt=urn:btih:$hash"), 0, OwnerPurpose.Download, 0L, 100, null),
            subject("Фильм"), null,
        )
        // single() also asserts that the registry holds exactly one entry.
        val id = registry.entryFlow.value.single().id
        val app = shadowOf(context)
        // Waits on the main looper until Robolectric records a started service, then takes that
        // intent. Its extras must carry the hash and the id the registry assigned.
        runMainUntil { app.peekNextStartedService() != null }
        val started = app.nextStartedService
        assertEquals(TorrentDownloadService::class.java.name, started.component!!.className)
        assertEquals(hash, started.getStringExtra("org.tordelor.torrent.INFO_HASH"))
        assertEquals(id, started.getStringExtra("org.tordelor.torrent.DOWNLOAD_ENTRY_ID"))

        // Progress, as the service reports it, shows on the tab.
        registry.reportState(id, Downloading(50L * 1024 * 1024, 100L * 1024 * 1024, 2L * 1024 * 1024, null))
        // Downloading 50 MiB of 100 MiB must render a label that begins with "Загружается: 50%".
        // It is matched by prefix rather than by its full text.
        runMainUntil { compose.waitForIdle(); compose.onAllNodes(hasTextStarting("Загружается: 50%")).fetchSemanticsNodes().isNotEmpty() }

        // Stop: the service is stopped and the entry ends as stopped by the viewer.
        compose.onNodeWithText("Остановить").performClick()
        var stopped: android.content.Intent? = null
        // nextStoppedService removes the intent it returns, so the loop keeps the first intent it
        // gets instead of reading again.
        runMainUntil { stopped = stopped ?: app.nextStoppedService; stopped != null }
        assertEquals(TorrentDownloadService::class.java.name, stopped!!.component!!.className)
        // The stopped entry stays listed with StopCause.Viewer until something replaces it.
        assertEquals(DownloadIdle(StopCause.Viewer), registry.entryFlow.value.single().state)
        compose.waitForIdle()
        compose.onNodeWithText("Остановлена: остановлена пользователем").assertExists()

        // A second title replaces the stopped entry; the service reports it done, its bytes in the cache.
        downloader.startDownload(
            TorrentStreamRequest(hash, Magnet("magnet:?xt=urn:btih:$hash"), 1, OwnerPurpose.Download, 0L, null, null),
            subject("Сериал"), null,
        )
        // Same hash again. single() shows that the stopped entry was replaced instead of kept
        // beside the new one.
        val done = registry.entryFlow.value.single().id
        // Writes a 1 KiB file under cacheDir/hash and a matching torrent_cache row of 1024 bytes,
        // which Удалить later has to remove.
        val dir = File(cache.cacheDir, hash).apply { mkdirs() }
        File(dir, "film.mkv").writeBytes(ByteArray(1024))
        runBlocking {
            cache.cacheDao.upsert(
                TorrentCacheEntity(hash, dir.path, 1024L, 1L, 1L, false, 0L,
                    "cache:00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000"),
            )
        }
        // Links the entry to the hash and then reports it queued. The tab must show it as
        // Загружено.
        registry.addCached(done, hash)
        registry.reportState(done, DownloadQueued)
        runMainUntil { compose.waitForIdle(); compose.onAllNodes(hasTextStarting("Сериал")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Загружено").assertExists()

        compose.onNodeWithText("Удалить").performClick()
        // Waits on the main looper until the registry is empty, then checks that the directory and
        // every cache row are gone.
        runMainUntil { compose.waitForIdle(); registry.entryFlow.value.isEmpty() }
        assertFalse(dir.exists())
        assertEquals(emptyList<TorrentCacheEntity>(), runBlocking { cache.loadRows() })
        compose.onNodeWithText("Загрузок нет").assertExists()
    }

    /**
     * Matches a node when any of its Text values starts with the prefix. A node with no Text
     * property gives null and never matches.
     */
    private fun hasTextStarting(prefix: String) =
        androidx.compose.ui.test.SemanticsMatcher("text starts with $prefix") { node ->
            node.config.getOrElseNullable(androidx.compose.ui.semantics.SemanticsProperties.Text) { null }
                ?.any { it.text.startsWith(prefix) } == true
        }
}
