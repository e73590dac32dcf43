/*
 * The cleanup the application runs through the torrent cache manager when it starts
 * (onApplicationCreated), when it comes to the foreground (onProcessStarted) and when it goes to
 * the background (onProcessStopped, CacheCleanupObserver.onStop): rows marked
 * pendingDelete and rows whose folder is gone leave the torrent_cache table (their folders with
 * them), a torrent the player has open stays, and a cache filled past its budget is trimmed back
 * under it.
 */
package app.cache2

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.data.TorrentCacheEntity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import org.tordelor.database.TordelorDatabase

/**
 * Each test gets a CacheManager on its own in-memory Room database and fills it through put with 1
 * MiB torrents, each a folder under cacheDir plus a torrent_cache row. The test then calls one
 * lifecycle hook and polls the rows with waitFor, because the cleanup finishes after the hook
 * returns. The helper hashes maps rows back to their single letters. The assertions rely on its
 * order, which is ascending by last-played time.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CacheCleanupOnStartTest {

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val mib = 1024L * 1024L
    /**
     * Every row shares this root and generation. The session key for the open torrent uses the
     * same two values, so it matches that torrent's row.
     */
    private val root = "cache:924c5c93-86d2-4907-a57a-1bdc17cff1fb"
    private val generation = "0b7c3a52-9d3e-4c62-9a55-0f4f1e0c9b01"

    private fun manager(budgetBytes: Long): CacheManager {
        val db = Room.inMemoryDatabaseBuilder(context, TordelorDatabase::class.java).build()
        return CacheManager(context, db.contentDao(), CacheQuota(budgetBytes)).also {
            // Every test gives the cache folder's volume the same StatFs figures, with half of it
            // free. Only the budget and the deletion marks then decide what goes.
            ShadowStatFs.registerStats(it.cacheDir.apply { mkdirs() }, 16 * 1024 * 1024, 8 * 1024 * 1024, 8 * 1024 * 1024)
        }
    }

    /**
     * The folder is named by the single letter, while the info hash repeats that letter 40 times.
     * With onDisk false only the row exists, which is how a torrent whose folder has vanished is
     * set up.
     */
    private fun CacheManager.put(hash: Char, playedAt: Long, pendingDelete: Boolean = false, onDisk: Boolean = true): File {
        val dir = File(cacheDir, hash.toString())
        if (onDisk) File(dir.apply { mkdirs() }, "film.mkv").writeBytes(ByteArray(mib.toInt()))
        runBlocking {
            cacheDao.upsert(TorrentCacheEntity(hash.toString().repeat(40), dir.path, mib, playedAt, 1L, pendingDelete, 0L, root, generation))
        }
        return dir
    }

    private fun CacheManager.hashes(): List<Char> = runBlocking { loadRows().map { it.infoHash.first() } }

    private fun waitFor(done: () -> Boolean) {
        // It makes up to 200 checks, 50 ms apart (about ten seconds), before failing.
        repeat(200) { if (done()) return; Thread.sleep(50) }
        throw AssertionError("timed out")
    }

    @Test
    fun startCleanupDropsDeletedAndVanishedTorrentsButNotOpenOnes() {
        // The 100 MiB budget is far above the 4 MiB stored here, so only the deletion rules remove
        // anything.
        val cache = manager(budgetBytes = 100 * mib)
        val deleted = cache.put('a', 10L, pendingDelete = true)
        cache.put('b', 20L, onDisk = false)
        cache.put('c', 30L)
        val open = cache.put('d', 40L, pendingDelete = true)
        // d is marked pendingDelete but is open in the player, so it must survive alongside the
        // plain row c.
        cache.session.activate(TorrentCacheKey("d".repeat(40), root, generation), open.path)

        cache.onApplicationCreated()

        waitFor { cache.hashes() == listOf('c', 'd') }
        assertFalse(deleted.exists())
        assertTrue(File(open, "film.mkv").exists())
    }

    @Test
    fun comingToTheForegroundTrimsTheCacheBackIntoItsBudget() {
        // Three 1 MiB torrents sit against a 2 MiB budget, so one must go. b, last played at 100,
        // is the oldest.
        val cache = manager(budgetBytes = 2 * mib)
        cache.put('a', 300L)
        cache.put('b', 100L)
        cache.put('c', 200L)

        cache.onProcessStarted()

        waitFor { cache.hashes().size == 2 }
        assertEquals(listOf('c', 'a'), cache.hashes())
        assertFalse(File(cache.cacheDir, "b").exists())
    }

    @Test
    fun goingToTheBackgroundDropsDeletedTorrents() {
        val cache = manager(budgetBytes = 100 * mib)
        val deleted = cache.put('a', 10L, pendingDelete = true)
        cache.put('b', 20L)

        cache.onProcessStopped()

        waitFor { cache.hashes() == listOf('b') }
        assertFalse(deleted.exists())
        assertTrue(File(cache.cacheDir, "b/film.mkv").exists())
    }
}
