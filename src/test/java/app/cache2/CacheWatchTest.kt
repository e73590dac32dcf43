/*
 * The test checks a watcher measurement of the cache folder against the torrent_cache rows.
 * measure gives the bytes in each torrent folder and their total. collectIndex compares those
 * figures with the rows and with a set of open torrents.
 */
package app.cache2

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.data.TorrentCacheEntity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.database.TordelorDatabase

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CacheWatchTest {

    @Test
    fun theWatchMeasuresEachTorrentFolderAndReportsHowTheRowsDriftFromIt() = runBlocking {
        val context: Application = ApplicationProvider.getApplicationContext()
        val db = Room.inMemoryDatabaseBuilder(context, TordelorDatabase::class.java).build()
        val cache = CacheManager(context, db.contentDao(), CacheQuota(1024L))
        val a = "a".repeat(40)
        val b = "b".repeat(40)
        for (hash in listOf(a, b)) File(File(cache.cacheDir, hash).apply { mkdirs() }, "film.mkv").writeBytes(ByteArray(256 * 1024))
        // Only a has a row, and it records fewer bytes than its folder holds; b's folder has no row.
        cache.cacheDao.upsert(
            TorrentCacheEntity(a, File(cache.cacheDir, a).path, 4096L, 1L, 1L, false, 0L, "cache:924c5c93-86d2-4907-a57a-1bdc17cff1fb", "0b7c3a52-9d3e-4c62-9a55-0f4f1e0c9b01"),
        )

        val measure = cache.watcher.measure() as Bytes
        // This lets the watcher finish its work before the assertions read the measurement.
        CacheWatcher.waitForIdle(cache.watcher)

        assertEquals(setOf(a, b), measure.byTorrent.keys)
        assertEquals(measure.byTorrent.values.sum(), measure.totalBytes)
        // index is the rows' recorded bytes. orphans is the measured size of b, which has no row.
        // drift is a's measured bytes minus its recorded 4096; if a measured 262,144, drift would
        // read 258,048. openLag and noDir are 0 here, with an empty open set.
        assertEquals(
            " index=4096 orphans=${measure.byTorrent.getValue(b)} drift=${measure.byTorrent.getValue(a) - 4096} openLag=0 noDir=0",
            cache.watcher.collectIndex(measure, emptySet()).toString(),
        )
    }
}
