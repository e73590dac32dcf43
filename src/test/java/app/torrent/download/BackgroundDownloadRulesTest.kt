/*
 * The rules BackgroundDownloader.startDownload checks before it lists a download and starts
 * TorrentDownloadService: the background download setting must be on, the network must be Wi-Fi or
 * Ethernet unless downloading on a metered network is allowed, and the gate must not be closed (a
 * cache clear closes it). A refused start lists nothing and starts nothing.
 */
package app.torrent.download

import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import app.anime.ContentType
import app.cache.SettingsStore
import app.cache3.NetworkEndpoint
import app.download.DownloadRegistry
import app.download.DownloadSubject
import app.download.TransferRegistry
import app.settings.PendingInstallRepository
import app.settings.PreferenceKeys
import app.torrent2.Magnet
import app.torrent2.NetworkKindMonitor
import app.torrent2.NetworkState
import app.torrent2.OwnerPurpose
import app.torrent2.TorrentStreamRequest
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackgroundDownloadRulesTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val hash = "e".repeat(40)
    /**
     * Preferences live in a file under filesDir; settings() writes this store and SettingsStore
     * reads the same one.
     */
    private val store = PreferenceDataStoreFactory.create { File(context.filesDir, "rules_test.preferences_pb") }
    private val registry = DownloadRegistry()
    /**
     * The downloader checks this gate; the test flips closed only while holding gate.lock.
     */
    private val gate = DownloadGate(TransferRegistry())
    private val monitor = NetworkKindMonitor(context)
    /**
     * The downloader is built on the same store, monitor, gate and registry that the test drives
     * and reads.
     */
    private val downloader = BackgroundDownloader(
        context, monitor, SettingsStore(PendingInstallRepository(store)), Dispatchers.IO, gate, registry,
    )

    /**
     * Writes both keys, then polls the downloader's stopSetting and startSetting up to 100 times,
     * 20 ms apart (about 2 s), until they show the new values, so startDownload sees them. If they
     * never match, it returns without failing.
     */
    private fun settings(enabled: Boolean, metered: Boolean) = runBlocking {
        store.edit {
            it[PreferenceKeys.backgroundDownloadEnabled] = enabled
            it[PreferenceKeys.allowCellularDownloads] = metered
        }
        repeat(100) {
            if (downloader.stopSetting.value == enabled && downloader.startSetting.value == metered) return@runBlocking
            Thread.sleep(20)
        }
    }

    /**
     * Returns how many entries the registry lists after the attempt. The registry lives as long as
     * the test, so the count also covers earlier starts.
     */
    private fun start(): Int {
        downloader.startDownload(
            TorrentStreamRequest(hash, Magnet("magnet:?xt=urn:btih:$hash"), 0, OwnerPurpose.Download, 0L, null, null),
            DownloadSubject("film", ContentType.MOVIE, "Фильм", null, null, null, null, null), null,
        )
        return registry.entryFlow.value.size
    }

    @Test
    fun aStartNeedsTheSettingASuitableNetworkAndAnOpenGate() {
        settings(enabled = false, metered = false)
        assertEquals(0, start())

        settings(enabled = true, metered = false)
        // The setting is on, but the network is cellular and metered downloads are off, so the
        // start is refused.
        monitor.publishNetworkState(NetworkState(null, NetworkEndpoint.Cellular, false))
        assertEquals(0, start())

        // A closed gate refuses the start even on Wi-Fi, and no service is started for it.
        synchronized(gate.lock) { gate.closed = true }
        monitor.publishNetworkState(NetworkState(null, NetworkEndpoint.WiFi, false))
        assertEquals(0, start())
        assertNull(shadowOf(context).nextStartedService)

        synchronized(gate.lock) { gate.closed = false }
        // With the gate open again and metered downloads allowed, cellular is accepted. A count of
        // 1 also shows that the three refused starts listed nothing.
        settings(enabled = true, metered = true)
        monitor.publishNetworkState(NetworkState(null, NetworkEndpoint.Cellular, false))
        assertEquals(1, start())
    }
}
