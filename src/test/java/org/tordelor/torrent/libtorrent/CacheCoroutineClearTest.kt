/*
 * The downloads screen's delete as ViewerActionRef kind 11 runs it: CacheCoroutine clears the
 * entry's info hash through clearCache in the torrent cache's scope. The torrent's folder, its
 * torrent_cache row and its download entry go and the result is Removed; a torrent the player
 * holds open is vetoed and stays with its entry.
 */
package org.tordelor.torrent.libtorrent

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.anime.ContentType
import app.cache2.CacheManager
import app.cache2.CacheQuota
import app.cache2.ClearResult
import app.cache2.DownloadCache
import app.cache2.TorrentCacheKey
import app.data.TorrentCacheEntity
import app.download.DownloadEntry
import app.download.DownloadQueued
import app.download.DownloadRegistry
import app.download.DownloadSubject
import app.download.TransferKind
import java.io.File
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.database.TordelorDatabase

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CacheCoroutineClearTest {

    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * A 40-character hex info hash, used as the folder name under cache.cacheDir, the row key and
     * the download entry's hash.
     */
    private val hash = "e".repeat(40)
    /**
     * root and generation match the row's fields, so the TorrentCacheKey activated in the veto
     * test names the same cached torrent.
     */
    private val root = "library:lib-1:"
    private val generation = "0b7c3a52-9d3e-4c62-9a55-0f4f1e0c9b01"

    private class Fixture(val cache: CacheManager, val registry: DownloadRegistry, val dir: File)

    /**
     * Each call builds a fresh in-memory database, so the tests share no rows; the torrent has one
     * 1024-byte file, a matching row and a queued download entry.
     */
    private fun fixture(): Fixture {
        val db = Room.inMemoryDatabaseBuilder(context, TordelorDatabase::class.java).build()
        val cache = CacheManager(context, db.contentDao(), CacheQuota(Long.MAX_VALUE))
        val registry = DownloadRegistry()
        DownloadCache(cache, registry)
        val dir = File(cache.cacheDir, hash).apply { mkdirs() }
        File(dir, "film.mkv").writeBytes(ByteArray(1024))
        runBlocking {
            cache.cacheDao.upsert(TorrentCacheEntity(hash, dir.path, 1024L, 10L, 1L, false, 0L, root, generation))
        }
        val subject = DownloadSubject("film", ContentType.MOVIE, "Фильм", null, null, null, null, null)
        /**
         * The entry's hash ties it to the cached torrent, so a removal must take it out of
         * entryFlow.
         */
        registry.entries.value = listOf(DownloadEntry("AfterExit-1", TransferKind.AfterExit, subject, hash, DownloadQueued))
        return Fixture(cache, registry, dir)
    }

    private fun delete(cache: CacheManager): ClearResult = runBlocking {
        // CacheCoroutine is passed as the async block, so it runs inside the cache's own scope and
        // its ClearResult is awaited; it gets the one hash to clear.
        cache.scope.async(block = CacheCoroutine(cache, setOf(hash), null, 10)).await()
    }

    @Test
    fun deletingADownloadRemovesItsFolderRowAndEntry() {
        val f = fixture()

        assertEquals(ClearResult.Removed, delete(f.cache))

        // Removal takes the folder, the torrent_cache row and the registry entry, and
        // clearState.clearing is back to false afterwards.
        assertFalse(f.dir.exists())
        assertTrue(runBlocking { f.cache.loadRows() }.isEmpty())
        assertTrue(f.registry.entryFlow.value.isEmpty())
        assertFalse(f.cache.clearState.clearing)
    }

    @Test
    fun aTorrentThePlayerHoldsIsVetoedAndKept() {
        val f = fixture()
        // Activating the session with the same key and folder stands for the player holding the
        // torrent open.
        f.cache.session.activate(TorrentCacheKey(hash, root, generation), f.dir.path)

        // Vetoed leaves the file, the row and the entry untouched.
        assertEquals(ClearResult.Vetoed, delete(f.cache))

        assertTrue(File(f.dir, "film.mkv").exists())
        assertEquals(1, runBlocking { f.cache.loadRows() }.size)
        assertEquals(1, f.registry.entryFlow.value.size)
    }
}
