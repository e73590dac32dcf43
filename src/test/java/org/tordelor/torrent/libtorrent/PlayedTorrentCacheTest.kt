package org.tordelor.torrent.libtorrent

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.cache2.CacheManager
import dagger.hilt.android.internal.modules.ApplicationContextModule
import java.io.File
import java.nio.file.Files
import java.util.Random
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import org.tordelor.stub.BackendStub
import org.tordelor.tv.SingletonComponentImpl
import testing.playSeeded

/**
 * The torrent cache's job for what the player streams, through the engine and the cache manager the
 * Hilt graph makes: a torrent played and left stays in the cache folder with its torrent_cache row
 * (its bytes, played then); while a torrent plays it is open in the cache, so a pass that must
 * make room removes the torrent played before and spares the one playing; the torrent removed,
 * played again, streams from the swarm anew (the engine had kept it, its folder gone).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayedTorrentCacheTest {
    private val seeds: File = Files.createTempDirectory("seeds").toFile()
    private val backend = BackendStub(BackendStub.load(File("stubs/org/tordelor/stub/catalogue.json"))).start()
    private val graph = SingletonComponentImpl(ApplicationContextModule(ApplicationProvider.getApplicationContext<Application>()))
    private val engine = graph.torrentSessionProvider.get() as TorrentEngine
    private val cache = graph.cacheManagerDelegate.get() as CacheManager

    init {
        System.setProperty("libtorrent.stub.seeds", seeds.path)
    }

    @After
    fun stop() = backend.stop()

    // Seeds a film of [size] random bytes under [name] and plays it: the session is opened and its file read to the end.
    private fun play(name: String, size: Int): Pair<TorrentSession, ByteArray> {
        val film = ByteArray(size).also { Random(size.toLong()).nextBytes(it) }
        return engine.playSeeded(seeds, backend.baseUrl, name, film) to film
    }

    private fun rows() = runBlocking { cache.loadRows() }

    @Test
    fun aTorrentLeftStaysInTheCacheWithItsRowAndIsTrimmedBeforeTheOnePlaying() {
        ShadowStatFs.registerStats(cache.cacheDir.apply { mkdirs() }, 16 * 1024 * 1024, 8 * 1024 * 1024, 8 * 1024 * 1024)
        val before = System.currentTimeMillis()
        val (left, film) = play("tihaya-gavan", 300_000)
        left.close()
        runBlocking { left.closeResult.await() }

        // Left, it stays in the cache: its folder with the file, its row with the bytes the cache measures
        // of it (blocks on disk), played then.
        val dir = File(cache.cacheDir, left.infoHash)
        assertArrayEquals(film, File(dir, "tihaya-gavan.mkv").readBytes())
        val row = rows().single()
        assertEquals(left.infoHash, row.infoHash)
        assertEquals(dir.path, row.savePath)
        assertEquals(cache.sizeOnDisk(File(dir, "tihaya-gavan.mkv")), row.bytesOnDisk)
        assertTrue(row.lastPlayedAtMs >= before)
        assertFalse(cache.session.isActive(left.infoHash))

        // Another plays: it is open in the cache and has its row too.
        val (playing, _) = play("pustoy", 200_000)
        assertTrue(cache.session.isActive(playing.infoHash))
        assertEquals(setOf(left.infoHash, playing.infoHash), rows().map { it.infoHash }.toSet())

        // A pass that must make room for more than the volume has free removes the torrent left, not the one playing.
        val wanted = cache.cacheDir.usableSpace + 1024 * 1024
        runBlocking { cache.claimSpace("f".repeat(40), 0L, wanted, wanted, 0L) }
        runBlocking { repeat(200) { if (cache.loadRows().size == 1) return@runBlocking; Thread.sleep(50) } }
        assertEquals(listOf(playing.infoHash), rows().map { it.infoHash })
        assertFalse(dir.exists())
        assertTrue(File(cache.cacheDir, playing.infoHash + "/pustoy.mkv").exists())
        playing.close()

        // Played again, the torrent removed streams from the swarm anew.
        val (again, same) = play("tihaya-gavan", 300_000)
        assertArrayEquals(same, File(dir, "tihaya-gavan.mkv").readBytes())
        again.close()
    }
}
