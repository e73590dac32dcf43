/*
 * Sets lastPlayedAtMs on the torrent_cache row matching infoHash, rootId and generation, through
 * the DAO's shared updateLastPlayedStatement, and returns the number of rows changed as an
 * Integer. The update runs in its own transaction.
 */
package app.data.watch;

import java.util.concurrent.Callable;

import org.tordelor.database.TordelorDatabase_Impl;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.RoomDatabase;

public final class UpdateLastPlayedCallable implements Callable {
    public final TorrentCacheDao_Impl dao;
    public final long playedAtMs;
    public final String infoHash;
    public final String rootId;
    public final String generation;

    public UpdateLastPlayedCallable(TorrentCacheDao_Impl torrentCacheDao_Impl, long j, String str, String str2, String str3) {
        this.dao = torrentCacheDao_Impl;
        this.playedAtMs = j;
        this.infoHash = str;
        this.rootId = str2;
        this.generation = str3;
    }

    @Override
    public final Object call() {
        TorrentCacheDao_Impl torrentCacheDao_Impl = this.dao;
        CacheSqlStatement cacheSqlStatement = (CacheSqlStatement) torrentCacheDao_Impl.updateLastPlayedStatement;
        RoomDatabase database = (TordelorDatabase_Impl) torrentCacheDao_Impl.__db;
        // Positions follow the placeholders of CacheSqlStatement kind 0, timestamp first and then
        // the three keys; a different order would compare a key column against the wrong value.
        SupportSQLiteStatement statement = cacheSqlStatement.acquire();
        statement.bindLong(1, this.playedAtMs);
        statement.bindString(2, this.infoHash);
        statement.bindString(3, this.rootId);
        statement.bindString(4, this.generation);
        try {
            database.beginTransaction();
            try {
                // A count of 0 means no row matched that exact infoHash, rootId and generation.
                Integer valueOf = Integer.valueOf(statement.executeUpdateDelete());
                database.setTransactionSuccessful();
                return valueOf;
            } finally {
                database.endTransaction();
            }
        } finally {
            // The acquired statement is handed back even when the update or the transaction
            // throws.
            cacheSqlStatement.release(statement);
        }
    }
}
