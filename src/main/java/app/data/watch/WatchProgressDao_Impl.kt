/*
 * Room's implementation of the watch_progress DAO, kept in source as the rest of the generated
 * database code is. (WatchProgressDao.kt is the same DAO after R8 merged it with unrelated player
 * classes; it stays out of the build, so TordelorDatabase.watchlistDao hands out this class.)
 * Reads go through WatchHistoryQuery, writes through WatchProgressTask, ExecuteUnitCallable and
 * the shared statements; suspend calls run on the IO dispatcher and the observe* flows run their
 * query again each time the invalidation tracker reports watch_progress changed.
 */
package app.data.watch

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.EntityUpsertionAdapter
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import app.data.WatchProgressEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.withContext
import org.tordelor.database.TordelorDatabase_Impl
import java.util.concurrent.Callable

class WatchProgressDao_Impl(database: TordelorDatabase_Impl) {
    @JvmField val __db: RoomDatabase = database

    // INSERT OR REPLACE, one statement rebound per row (WatchProgressTask code 2).
    @JvmField val upsertAdapter: CacheInsertAdapter = CacheInsertAdapter(database, 1)

    // Plain insert, falling back to an update of the row with the same contentId.
    @JvmField val insertAdapter: EntityUpsertionAdapter<WatchProgressEntity> =
        @Suppress("UNCHECKED_CAST")
        EntityUpsertionAdapter(
            CacheInsertAdapter(database, 2) as EntityInsertionAdapter<WatchProgressEntity>,
            CacheUpdateAdapter(database, 1) as EntityDeletionOrUpdateAdapter<WatchProgressEntity>,
        )

    // DELETE FROM watch_progress WHERE contentId = ?
    @JvmField val clearAdapter: CacheSqlStatement = CacheSqlStatement(database, 4)

    // DELETE FROM watch_progress
    @JvmField val deleteAdapter: CacheSqlStatement = CacheSqlStatement(database, 5)

    // Deletes the incomplete row watched longest ago.
    @JvmField val evictAdapter: CacheSqlStatement = CacheSqlStatement(database, 3)

    private suspend fun <T> run(callable: Callable<*>): T =
        @Suppress("UNCHECKED_CAST")
        withContext(Dispatchers.IO) { callable.call() as T }

    /**
     * Emits the query's result at once and again after every committed change to watch_progress.
     * The query object stays with the callable (WatchHistoryQuery kinds 0 and 1 release it when
     * finalized).
     */
    private fun <T> observe(callable: Callable<*>): Flow<T> = channelFlow {
        val changed = Channel<Unit>(Channel.CONFLATED)
        changed.trySend(Unit)
        val observer = object : InvalidationTracker.Observer(arrayOf("watch_progress")) {
            override fun onInvalidated(tables: Set<String>) {
                changed.trySend(Unit)
            }
        }
        __db.invalidationTracker.addObserver(observer)
        try {
            for (signal in changed) {
                @Suppress("UNCHECKED_CAST")
                send(withContext(Dispatchers.IO) { callable.call() as T })
            }
        } finally {
            __db.invalidationTracker.removeObserver(observer)
        }
    }

    suspend fun getProgressByIds(contentIds: List<String>): List<WatchProgressEntity> {
        val sql = "SELECT * FROM watch_progress WHERE contentId IN (" +
            contentIds.joinToString(",") { "?" } + ")"
        val query = RoomSQLiteQuery.acquire(sql, contentIds.size)
        contentIds.forEachIndexed { i, id -> query.bindString(i + 1, id) }
        return run(WatchHistoryQuery(this, query, 2))
    }

    suspend fun getAll(): List<WatchProgressEntity> =
        run(WatchHistoryQuery(this, RoomSQLiteQuery.acquire("SELECT * FROM watch_progress ORDER BY lastWatchedAt DESC", 0), 4))

    fun observeProgressForContent(contentId: String): Flow<WatchProgressEntity?> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM watch_progress WHERE contentId = ?", 1)
        query.bindString(1, contentId)
        return observe(WatchHistoryQuery(this, query, 0))
    }

    // Unfinished rows watched at or after sinceTimestamp, newest first.
    fun observeRecent(sinceTimestamp: Long): Flow<List<WatchProgressEntity>> {
        val query = RoomSQLiteQuery.acquire(
            "SELECT * FROM watch_progress WHERE completed = 0 AND lastWatchedAt >= ? ORDER BY lastWatchedAt DESC",
            1,
        )
        query.bindLong(1, sinceTimestamp)
        return observe(WatchHistoryQuery(this, query, 1))
    }

    suspend fun countUnfinishedProgressEntries(): Int =
        run(WatchHistoryQuery(this, RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM watch_progress WHERE completed = 0", 0), 3))

    suspend fun upsertProgress(entity: WatchProgressEntity) {
        run<Unit>(WatchProgressTask(this, 1, entity))
    }

    suspend fun insertAll(entities: List<WatchProgressEntity>) {
        run<Unit>(WatchProgressTask(this, 2, entities))
    }

    suspend fun deleteById(contentId: String) {
        run<Unit>(WatchProgressTask(this, 3, contentId))
    }

    suspend fun deleteAll() {
        run<Unit>(ExecuteUnitCallable(this, 1))
    }

    suspend fun evictOldestUnfinished() {
        withContext(Dispatchers.IO) {
            val statement = evictAdapter.acquire()
            try {
                __db.runInTransaction { statement.executeUpdateDelete() }
            } finally {
                evictAdapter.release(statement)
            }
        }
    }

    /**
     * Deletes the rows of keysToDelete and upserts entitiesToSave in one transaction.
     */
    suspend fun runInTransaction(keysToDelete: Collection<String>, entitiesToSave: Collection<WatchProgressEntity>) {
        withContext(Dispatchers.IO) {
            __db.runInTransaction {
                keysToDelete.forEach { WatchProgressTask(this@WatchProgressDao_Impl, 3, it).call() }
                entitiesToSave.forEach { WatchProgressTask(this@WatchProgressDao_Impl, 1, it).call() }
            }
        }
    }
}
