/*
 * Runs one of two keyed torrent_cache writes, chosen by kind, on the row given by infoHash, rootId
 * and generation, and returns the number of affected rows as an Integer. Kind 0 uses the DAO's
 * pendingDeleteStatement and any other kind its deleteStatement; both take the three keys in the
 * same order. Each run acquires a shared statement, executes it in a transaction and releases it
 * afterwards.
 */
package app.data.watch;

import java.util.concurrent.Callable;

import org.tordelor.database.TordelorDatabase_Impl;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.RoomDatabase;

public final class ThreeArgStatementCallable implements Callable {
    public final TorrentCacheDao_Impl dao;
    // 0 marks the entry for deletion, otherwise the entry is deleted
    public final int kind;
    public final String infoHash;
    public final String rootId;
    public final String generation;

    public ThreeArgStatementCallable(TorrentCacheDao_Impl torrentCacheDao_Impl, String str, String str2, String str3, int i) {
        this.kind = i;
        this.dao = torrentCacheDao_Impl;
        this.infoHash = str;
        this.rootId = str2;
        this.generation = str3;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                TorrentCacheDao_Impl torrentCacheDao_Impl = this.dao;
                CacheSqlStatement cacheSqlStatement = (CacheSqlStatement) torrentCacheDao_Impl.pendingDeleteStatement;
                RoomDatabase database = (TordelorDatabase_Impl) torrentCacheDao_Impl.__db;
                // The keys are bound at 1, 2 and 3 in the order of the WHERE clause: infoHash,
                // rootId, generation.
                SupportSQLiteStatement statement = cacheSqlStatement.acquire();
                statement.bindString(1, this.infoHash);
                statement.bindString(2, this.rootId);
                statement.bindString(3, this.generation);
                try {
                    database.beginTransaction();
                    try {
                        // The count is 0 when no row matches, for example when the stored
                        // generation differs from the one given.
                        Integer valueOf = Integer.valueOf(statement.executeUpdateDelete());
                        // Reached only when the update returns normally, so if executeUpdateDelete
                        // throws, endTransaction runs without the transaction marked successful.
                        database.setTransactionSuccessful();
                        return valueOf;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    cacheSqlStatement.release(statement);
                }
            // Covers every kind other than 0, including negative values.
            default:
                TorrentCacheDao_Impl torrentCacheDao_Impl2 = this.dao;
                CacheSqlStatement cacheSqlStatement2 = (CacheSqlStatement) torrentCacheDao_Impl2.deleteStatement;
                RoomDatabase database2 = (TordelorDatabase_Impl) torrentCacheDao_Impl2.__db;
                SupportSQLiteStatement statement2 = cacheSqlStatement2.acquire();
                statement2.bindString(1, this.infoHash);
                statement2.bindString(2, this.rootId);
                statement2.bindString(3, this.generation);
                try {
                    database2.beginTransaction();
                    try {
                        Integer valueOf2 = Integer.valueOf(statement2.executeUpdateDelete());
                        database2.setTransactionSuccessful();
                        return valueOf2;
                    } finally {
                        database2.endTransaction();
                    }
                } finally {
                    cacheSqlStatement2.release(statement2);
                }
        }
    }
}
