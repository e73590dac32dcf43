/*
 * Room's implementation of TorrentCacheDao, kept in source as the rest of the generated database
 * code is. It holds the shared statements the callables beside it read (updateLastPlayedStatement,
 * pendingDeleteStatement, deleteStatement) and the upsert adapter WatchProgressTask code 0 uses,
 * and runs each call on the IO dispatcher.
 */
package app.data.watch

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.EntityUpsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import app.data.TorrentCacheEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.tordelor.database.TordelorDatabase_Impl
import java.util.concurrent.Callable

/**
 * Each override builds a callable around this instance and hands it to run, so the callable can
 * reach the public statements and adapter below.
 */
class TorrentCacheDao_Impl(database: TordelorDatabase_Impl) : TorrentCacheDao {
    @JvmField val __db: RoomDatabase = database

    /**
     * EntityUpsertionAdapter tries the insert first and, on a unique-constraint conflict, runs the
     * update adapter instead.
     */
    @JvmField val insertAdapter: EntityUpsertionAdapter<TorrentCacheEntity> =
        @Suppress("UNCHECKED_CAST")
        EntityUpsertionAdapter(
            CacheInsertAdapter(database, 0) as EntityInsertionAdapter<TorrentCacheEntity>,
            CacheUpdateAdapter(database, 0) as EntityDeletionOrUpdateAdapter<TorrentCacheEntity>,
        )

    /**
     * Statement codes 0 to 2 select which SQL each CacheSqlStatement prepares.
     */
    @JvmField val updateLastPlayedStatement: CacheSqlStatement = CacheSqlStatement(database, 0)

    @JvmField val pendingDeleteStatement: CacheSqlStatement = CacheSqlStatement(database, 1)

    @JvmField val deleteStatement: CacheSqlStatement = CacheSqlStatement(database, 2)

    /**
     * The result is cast unchecked to whatever T the caller asks for. A mismatch only fails later,
     * where the value is used. The blocking call runs on the IO dispatcher, not on the caller's
     * thread.
     */
    private suspend fun <T> run(callable: Callable<*>): T =
        @Suppress("UNCHECKED_CAST")
        withContext(Dispatchers.IO) { callable.call() as T }

    /**
     * Loader kind 0 goes with this query and kind 1 with the pendingDelete one below.
     */
    override suspend fun getAll(): List<TorrentCacheEntity> =
        run(TorrentCacheLoader(this, RoomSQLiteQuery.acquire("SELECT * FROM torrent_cache ORDER BY lastPlayedAtMs ASC", 0), 0))

    override suspend fun getPendingDelete(): List<TorrentCacheEntity> =
        run(TorrentCacheLoader(this, RoomSQLiteQuery.acquire("SELECT * FROM torrent_cache WHERE pendingDelete = 1", 0), 1))

    /**
     * Unit is named explicitly because there is no result for run to infer T from.
     */
    override suspend fun upsert(entity: TorrentCacheEntity) {
        run<Unit>(WatchProgressTask(this, 0, entity))
    }

    /**
     * The callable takes playedAtMs before the three keys, an order unlike this method's
     * parameters.
     */
    override suspend fun updateLastPlayed(infoHash: String, rootId: String, generation: String, playedAtMs: Long): Int =
        run(UpdateLastPlayedCallable(this, playedAtMs, infoHash, rootId, generation))

    /**
     * Code 0 here and 1 in delete are ThreeArgStatementCallable kinds, separate from the statement
     * codes above.
     */
    override suspend fun markPendingDelete(infoHash: String, rootId: String, generation: String): Int =
        run(ThreeArgStatementCallable(this, infoHash, rootId, generation, 0))

    override suspend fun delete(infoHash: String, rootId: String, generation: String): Int =
        run(ThreeArgStatementCallable(this, infoHash, rootId, generation, 1))
}
