/*
 * Checks that watch progress stored through the Room DAO survives closing and reopening a
 * file-backed database. It also checks that mergeWith keeps an earlier exact position and source,
 * and that only unfinished entries are counted and evicted oldest first.
 */
package app.data

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.database.TordelorDatabase

@RunWith(RobolectricTestRunner::class)
// The app class is not in the build yet; the database needs only a Context.
@Config(application = android.app.Application::class)
class WatchProgressStoreTest {

    /**
     * Uses a named database file rather than an in-memory one, so a second open reads what the
     * first one wrote.
     */
    private fun open(): TordelorDatabase =
        Room.databaseBuilder(ApplicationProvider.getApplicationContext(), TordelorDatabase::class.java, "tordelor-database").build()

    /**
     * Every row has id c1 unless it is copied. progressPercent is the position over the 2,400,000
     * ms duration, so 754,300 gives about 0.314.
     */
    private fun progress(positionMs: Long, completed: Boolean = false, watchedAt: Long = 1_000L) = WatchProgressEntity(
        contentId = "c1", contentType = "SERIES", title = "Title", poster = null, slug = "title",
        positionMs = positionMs, durationMs = 2_400_000L, progressPercent = positionMs / 2_400_000f,
        completed = completed, seasonNumber = 1, episodeNumber = 3, episodeTitle = "Ep 3", episodeId = "e3",
        lastWatchedAt = watchedAt, sourceId = "src-1",
    )

    @Test
    fun savedProgressIsReadBackAfterReopenAndResumesThere() = runBlocking {
        val db = open()
        db.watchlistDao().upsertProgress(progress(positionMs = 754_300L))
        // Closing before reopening makes the second object read from the file instead of from this
        // instance.
        db.close()

        // A fresh database object over the same file, as after an app restart.
        val reopened = open()
        val dao = reopened.watchlistDao()
        // Only ids that exist come back: "other" has no row, so the result is a single entry.
        val stored = dao.getProgressByIds(listOf("c1", "other")).single()
        assertEquals(754_300L, stored.positionMs)
        // Comparing against a freshly built entity checks that every column round-trips, not only
        // the position.
        assertEquals(progress(754_300L), stored)
        assertEquals(stored, dao.observeProgressForContent("c1").first())
        assertEquals(listOf(stored), dao.observeRecent(sinceTimestamp = 0L).first())

        // A save within the same second keeps the stored exact position (mergeWith).
        dao.upsertProgress(progress(positionMs = 754_900L).copy(sourceId = null).mergeWith(stored))
        // The merged save keeps 754,300 instead of 754,900, and the null sourceId is filled in
        // from the stored row.
        assertEquals(754_300L, dao.getProgressByIds(listOf("c1")).single().positionMs)
        assertEquals("src-1", dao.getProgressByIds(listOf("c1")).single().sourceId)
        reopened.close()
    }

    @Test
    fun onlyUnfinishedProgressCountsAndTheOldestIsEvicted() = runBlocking {
        val dao = open().watchlistDao()
        dao.insertAll(listOf(
            progress(1_000L, watchedAt = 10L).copy(contentId = "old"),
            progress(1_000L, watchedAt = 20L).copy(contentId = "new"),
            progress(2_400_000L, completed = true, watchedAt = 5L).copy(contentId = "done"),
        ))
        // The completed row is left out of the count, which leaves old and new.
        assertEquals(2, dao.countUnfinishedProgressEntries())
        // Eviction removes the unfinished row with the lowest lastWatchedAt, which is old at 10.
        // done has an earlier 5, but it is completed, so it stays.
        dao.evictOldestUnfinished()
        assertEquals(listOf("new", "done"), dao.getAll().map { it.contentId })
        dao.deleteById("new")
        dao.deleteAll()
        // After deleteAll, observing a removed id yields null.
        assertNull(dao.observeProgressForContent("done").first())
    }
}
