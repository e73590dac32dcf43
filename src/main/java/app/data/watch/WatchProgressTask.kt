/*
 * Runs one database write as a Callable, so a caller can push it onto a background executor, and
 * the operation code picks which write it is. Codes 0 and 1 insert-or-replace a single entity
 * through the DAO's insertAdapter. Code 2 inserts each element of a list. Any other code runs an
 * update or delete with one string argument. Every branch casts owner to the DAO type it expects
 * and casts its database to TordelorDatabase_Impl. It then wraps the work in beginTransaction,
 * setTransactionSuccessful and endTransaction, so an exception ends the transaction without
 * marking it successful.
 */
package app.data.watch

import app.data.TorrentCacheEntity
import app.data.WatchProgressEntity
import org.tordelor.database.TordelorDatabase_Impl
import androidx.room.EntityUpsertionAdapter

class WatchProgressTask(
    private val owner: Any,
    private val operation: Int,
    private val payload: Any?,
) : java.util.concurrent.Callable<Unit> {

    override fun call() {
        when (operation) {
            0 -> {
                val dao = owner as TorrentCacheDao_Impl
                val db = dao.__db as TordelorDatabase_Impl
                db.beginTransaction()
                try {
                    (dao.insertAdapter as EntityUpsertionAdapter<TorrentCacheEntity>).upsert(payload as TorrentCacheEntity)
                    // This line is reached only after the insert returns, so an insert that throws
                    // leaves the transaction unmarked when endTransaction runs.
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
            }
            1 -> {
                val dao = owner as WatchProgressDao_Impl
                val db = dao.__db as TordelorDatabase_Impl
                db.beginTransaction()
                try {
                    (dao.insertAdapter as EntityUpsertionAdapter<WatchProgressEntity>).upsert(payload as WatchProgressEntity)
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
            }
            2 -> {
                val dao = owner as WatchProgressDao_Impl
                val db = dao.__db as TordelorDatabase_Impl
                db.beginTransaction()
                try {
                    val adapter = dao.upsertAdapter as CacheInsertAdapter
                    val entities = payload as List<*>
                    // One statement is acquired and rebound for every list element, and the inner
                    // finally hands it back to the adapter even if an insert throws. That happens
                    // before the transaction ends.
                    val statement = adapter.acquire()
                    try {
                        // An empty list runs no insert but still marks and ends an empty
                        // transaction.
                        for (entity in entities) {
                            adapter.bind(statement, entity)
                            statement.executeInsert()
                        }
                    } finally {
                        adapter.release(statement)
                    }
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
            }
            else -> {
                val dao = owner as WatchProgressDao_Impl
                val adapter = dao.clearAdapter as CacheSqlStatement
                val db = dao.__db as TordelorDatabase_Impl
                val statement = adapter.acquire()
                // The string is bound to the first placeholder before the transaction opens. The
                // outer finally releases the statement whether or not the update succeeds.
                statement.bindString(1, payload as String)
                try {
                    db.beginTransaction()
                    try {
                        statement.executeUpdateDelete()
                        db.setTransactionSuccessful()
                    } finally {
                        db.endTransaction()
                    }
                } finally {
                    adapter.release(statement)
                }
            }
        }
    }
}
