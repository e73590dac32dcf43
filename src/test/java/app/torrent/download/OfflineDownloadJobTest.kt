/*
 * The offline download job through the app's own graph: a torrent-only film (the backend
 * stand-in's staryi-dom, its .torrent and file in the libtorrent stand-in's seed folder) plays from
 * its torrent; leaving the player with background downloading on, on Wi-Fi, hands it to
 * BackgroundDownloader ("Докачка после выхода"), whose entry the Downloads tab's view model lists;
 * TorrentDownloadService, started by that intent, downloads it from the swarm to done, its progress
 * in the notification, keeps the file and stops itself; the tab's delete then removes it. While
 * it is listed, the room the cache makes for another title spares it and takes the torrents only
 * played.
 */
package app.torrent.download

import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.core.app.NotificationCompat
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.SavedStateHandle
import androidx.media3.common.Player
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.cache.SettingsStore
import app.cache2.CacheManager
import app.cache2.DownloadCache
import app.content3.ApiProvider
import app.content3.ProgressRepository
import app.content3.WatchlistRepository
import app.continuation.TokenManager
import app.download.DownloadQueued
import app.download.DownloadRegistry
import app.downloads.DownloadViewModel
import app.downloads.deleteDownload
import app.player.PlaybackController
import app.preparation.DeviceCodecSupport
import app.preparation.TorrentSourceSelector
import app.progress.ProgressSyncer
import app.settings.PreferenceKeys
import app.tvdetails.Success
import app.tvdetails.TvDetailsViewModel
import java.io.File
import java.nio.file.Files
import java.util.Optional
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import org.tordelor.database.TordelorDatabase
import org.tordelor.stub.BackendStub
import org.tordelor.torrent.libtorrent.TorrentEngine
import org.tordelor.torrent.libtorrent.TorrentSession
import org.tordelor.torrent.libtorrent.resolveHandle
import org.tordelor.torrent.libtorrent.runPreparation
import org.tordelor.torrent.service.TorrentDownloadService
import org.tordelor.tv.SingletonComponentImpl
import org.tordelor.tv.TordelorTvApplication
import testing.playSeeded
import testing.film
import testing.seed
import testing.withVideoDecoder
import testing.runMainUntil
import testing.signIn

@RunWith(RobolectricTestRunner::class)
class OfflineDownloadJobTest {
    private val app = ApplicationProvider.getApplicationContext<TordelorTvApplication>()
    private val seeds: File = Files.createTempDirectory("seeds").toFile()
    private val stub = BackendStub(BackendStub.load(File("stubs/org/tordelor/stub/catalogue.json"))).start()

    init {
        withVideoDecoder()
        System.setProperty("libtorrent.stub.seeds", seeds.path)
    }

    @After
    fun tearDown() {
        System.clearProperty(ApiProvider.BASE_URL_PROPERTY)
        stub.stop()
    }

    // What a test needs after the download of staryi-dom reached done.
    private class Downloaded(
        val film: ByteArray, val dir: File, val details: TvDetailsViewModel, val downloads: DownloadViewModel,
        val player: PlaybackController,
    )

    /**
     * The film plays from its torrent and the person leaves the player; its download is listed and
     * the service it asked for downloads it to done.
     */
    private fun downloadedFilm(): Downloaded {
        val film = film()
        seed(seeds, "staryi-dom", film)
        val graph = app.generatedComponent() as SingletonComponentImpl
        @Suppress("UNCHECKED_CAST")
        runBlocking { (graph.provider46.get() as DataStore<Preferences>).edit { it[PreferenceKeys.backgroundDownloadEnabled] = true } }
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })

        System.setProperty(ApiProvider.BASE_URL_PROPERTY, stub.baseUrl)
        val tokens = TokenManager(app.getSharedPreferences("tordelor_auth_prefs", Context.MODE_PRIVATE))
        val api = ApiProvider(app, tokens)
        runBlocking { signIn(stub, api, tokens) }
        val dao = Room.inMemoryDatabaseBuilder(app, TordelorDatabase::class.java).build().watchlistDao()
        val progress = ProgressRepository(dao, ProgressSyncer(api.watchProgressApi, dao, tokens, Dispatchers.IO, Optional.empty()))
        val downloader = graph.provider33.get() as BackgroundDownloader
        val details = TvDetailsViewModel(api.contentApi, progress, WatchlistRepository(api.watchlistApi),
            SavedStateHandle(mapOf("slug" to "staryi-dom", "type" to "MOVIE")),
            TorrentSourceSelector(graph.torrentSessionProvider.get() as TorrentEngine, DeviceCodecSupport(app)), downloader)
        val downloads = DownloadViewModel(graph.provider30.get() as DownloadRegistry, graph.provider31.get() as SettingsStore,
            downloader, graph.provider35.get() as DownloadCache)
        runMainUntil { details.uiState.value is Success && details.sources.value.isNotEmpty() && downloader.stopSetting.value == true }

        // The film plays from its torrent, and the person leaves the player.
        details.play()
        runMainUntil { details.handOff.value != null }
        val player = PlaybackController(app, api.contentApi, progress, selector = details.sourceSelector, downloader = details.downloader)
        player.start(details.handOff.value!!)
        runMainUntil { player.state.value?.player?.playbackState == Player.STATE_READY }
        player.stop()

        // Its download is listed, and the service it asked for downloads it to done.
        val entry = downloads.state.value.items.single()
        assertEquals("staryi-dom", entry.subject.slug)
        runMainUntil { shadowOf(app).peekNextStartedService() != null }
        val service = Robolectric.buildService(TorrentDownloadService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        runMainUntil { downloads.state.value.items.single().state == DownloadQueued }
        val dir = File(app.cacheDir, "torrents/" + downloads.state.value.items.single().storageKey!!.infoHash)
        runMainUntil { shadowOf(service.get()).isStoppedBySelf }
        assertArrayEquals(film, File(dir, "staryi-dom.mp4").readBytes())
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertTrue(notification.extras.getString(NotificationCompat.EXTRA_TEXT)!!.startsWith("Загружается"))
        return Downloaded(film, dir, details, downloads, player)
    }

    @Test
    fun aFilmLeftInThePlayerDownloadsToDoneAndIsDeleted() {
        val done = downloadedFilm()
        val downloads = done.downloads
        val dir = done.dir
        val entry = downloads.state.value.items.single()

        // Deleted from the Downloads tab, it leaves the list and the disk.
        downloads.deleteDownload(entry.id)
        runMainUntil { downloads.state.value.items.isEmpty() }
        assertEquals(null, downloads.state.value.deleteFailedId)
        assertFalse(dir.exists())
    }

    @Test
    fun aDownloadedFilmPlayedAgainKeepsItsFile() {
        val done = downloadedFilm()
        val details = done.details

        // The person plays the downloaded film again and leaves the player.
        details.consumeHandOff()
        details.play()
        runMainUntil { details.handOff.value != null }
        done.player.start(details.handOff.value!!)
        runMainUntil { done.player.state.value?.player?.playbackState == Player.STATE_READY }
        val session = details.sourceSelector!!.picks.keys.single() as org.tordelor.torrent.libtorrent.TorrentSession
        done.player.stop()
        runBlocking { session.closeResult.await() }

        // The offline copy is still there, and the title still listed (leaving the player made its
        // entry afresh, as it does for every torrent played).
        assertArrayEquals(done.film, File(done.dir, "staryi-dom.mp4").readBytes())
        assertEquals("staryi-dom", done.downloads.state.value.items.single().subject.slug)
    }

    @Test
    fun aDownloadedFilmOutlastsTheRoomTheCacheMakesForAnotherTitle() {
        val graph = app.generatedComponent() as SingletonComponentImpl
        val cache = graph.cacheManagerDelegate.get() as CacheManager
        ShadowStatFs.registerStats(cache.cacheDir.apply { mkdirs() }, 16 * 1024 * 1024, 8 * 1024 * 1024, 8 * 1024 * 1024)
        val done = downloadedFilm()

        // Another title is played from its torrent and left: a torrent only played, in the cache beside the download.
        val other = ByteArray(300_000).also { java.util.Random(7L).nextBytes(it) }
        val engine = graph.torrentSessionProvider.get() as TorrentEngine
        val played = engine.playSeeded(seeds, stub.baseUrl, "tihaya-gavan", other)
        played.close()
        runBlocking { played.closeResult.await() }
        val playedDir = File(cache.cacheDir, played.infoHash)
        assertEquals(setOf(done.dir.name, played.infoHash), runBlocking { cache.loadRows() }.map { it.infoHash }.toSet())

        // A title playing now wants more room than the volume has free: the cache's pass makes it.
        val wanted = cache.cacheDir.usableSpace + 1024 * 1024
        runBlocking { cache.claimSpace("f".repeat(40), 0L, wanted, wanted, 0L) }
        runMainUntil { !playedDir.exists() }
        runBlocking { cache.awaitIdle() }

        // The torrent only played is gone; the download keeps its file and row, and is still listed.
        assertEquals(listOf(done.dir.name), runBlocking { cache.loadRows() }.map { it.infoHash })
        assertArrayEquals(done.film, File(done.dir, "staryi-dom.mp4").readBytes())
        assertEquals(DownloadQueued, done.downloads.state.value.items.single().state)
    }
}
