/*
 * The Watch Next row kept in step with the local progress, through the app's own classes
 * (WatchNextSync over the Room DAO, WatchNextRowSync, computeSyncDelta, WatchNextProvider) and the
 * stand-in TV provider: a title started gets a row, a new position rewrites the same row, a title
 * finished loses its row.
 */
package watchnext

import android.content.Context
import android.media.tv.TvContract
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.data.WatchProgressEntity
import app.watchnext.WatchNextProvider
import app.watchnext.WatchNextRow
import app.watchnext.WatchNextRowSync
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.tordelor.database.TordelorDatabase
import tvprovider.WatchNextStubProvider

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WatchNextSyncTest {

    private fun progress(id: String, positionMs: Long, episode: Int? = null, completed: Boolean = false) = WatchProgressEntity(
        contentId = id, contentType = if (episode != null) "SERIES" else "MOVIE", title = "Title $id", poster = "http://img/$id.jpg",
        slug = "slug-$id", positionMs = positionMs, durationMs = 6_000_000L, progressPercent = positionMs / 6_000_000f,
        completed = completed, seasonNumber = episode?.let { 1 }, episodeNumber = episode, episodeTitle = episode?.let { "Episode $it" },
        episodeId = episode?.let { "$id-e$it" }, lastWatchedAt = System.currentTimeMillis(),
    )

    /** Waits until the provider's rows satisfy [done], and returns them. */
    private fun awaitRows(provider: WatchNextProvider, done: (List<WatchNextRow>) -> Boolean): List<WatchNextRow> {
        repeat(200) {
            val rows = provider.getEntries()
            if (done(rows)) return rows
            Thread.sleep(25)
        }
        throw AssertionError("Watch Next rows never matched: ${provider.getEntries()}")
    }

    private val WatchNextRow.position get() = (entry.kind as WatchNextEntryKind.PlaybackPosition).positionMs

    @Test
    fun rowsFollowProgressAddedUpdatedAndFinished() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        Robolectric.buildContentProvider(WatchNextStubProvider::class.java).create(TvContract.AUTHORITY)
        val dao = Room.databaseBuilder(context, TordelorDatabase::class.java, "tordelor-database").build().watchlistDao()
        val provider = WatchNextProvider(context)
        val scope = CoroutineScope(Dispatchers.Default)
        WatchNextSync(dao, WatchNextRowSync(provider)).start(scope)

        dao.upsertProgress(progress("m1", positionMs = 600_000L))
        dao.upsertProgress(progress("s1", positionMs = 300_000L, episode = 3))
        val added = awaitRows(provider) { it.size == 2 }.associateBy { it.entry.contentId }
        assertEquals(600_000L, added.getValue("m1").position)
        assertEquals("tordelor://details/slug-s1?season=1&type=SERIES", added.getValue("s1").entry.intentUri)
        assertEquals(3, added.getValue("s1").entry.episodeNumber)

        // A new position rewrites the same row.
        dao.upsertProgress(progress("m1", positionMs = 1_200_000L))
        val updated = awaitRows(provider) { rows -> rows.any { it.entry.contentId == "m1" && it.position == 1_200_000L } }
        assertEquals(added.getValue("m1").rowId, updated.single { it.entry.contentId == "m1" }.rowId)

        // A finished title leaves continue watching and its row goes.
        dao.upsertProgress(progress("s1", positionMs = 5_900_000L, episode = 3, completed = true))
        assertEquals(listOf("m1"), awaitRows(provider) { it.size == 1 }.map { it.entry.contentId })
        scope.cancel()
    }
}
