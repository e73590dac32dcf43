/*
 * Runs one of the WatchProgressDao_Impl statements that take no arguments, chosen by kind: 0 runs
 * the DAO's clearAdapter and any other kind its deleteAdapter. Each run acquires the shared
 * statement, executes it in a transaction, releases it and returns Unit.INSTANCE, dropping
 * the count of affected rows.
 */
package app.data.watch;

import java.util.concurrent.Callable;

import org.tordelor.database.TordelorDatabase_Impl;

import androidx.sqlite.db.SupportSQLiteStatement;
import kotlin.Unit;
import androidx.room.RoomDatabase;

public final class ExecuteUnitCallable implements Callable {
    public final WatchProgressDao_Impl dao;
    // Selects which no-argument statement is executed
    public final int kind;

    public ExecuteUnitCallable(WatchProgressDao_Impl watchProgressDao_Impl, int i) {
        this.kind = i;
        this.dao = watchProgressDao_Impl;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                WatchProgressDao_Impl watchProgressDao_Impl = this.dao;
                // Nothing is bound before execution, so the statement held in clearAdapter must
                // have no placeholders.
                CacheSqlStatement cacheSqlStatement = (CacheSqlStatement) watchProgressDao_Impl.clearAdapter;
                RoomDatabase database = (TordelorDatabase_Impl) watchProgressDao_Impl.__db;
                SupportSQLiteStatement statement = cacheSqlStatement.acquire();
                try {
                    database.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    cacheSqlStatement.release(statement);
                }
                // Returned only after the transaction has ended and the statement has been
                // released; an exception from the delete propagates instead.
                return Unit.INSTANCE;
            default:
                WatchProgressDao_Impl watchProgressDao_Impl2 = this.dao;
                // Same sequence as case 0 but with deleteAdapter, which must also have no
                // placeholders.
                CacheSqlStatement cacheSqlStatement2 = (CacheSqlStatement) watchProgressDao_Impl2.deleteAdapter;
                RoomDatabase database2 = (TordelorDatabase_Impl) watchProgressDao_Impl2.__db;
                SupportSQLiteStatement statement2 = cacheSqlStatement2.acquire();
                try {
                    database2.beginTransaction();
                    try {
                        statement2.executeUpdateDelete();
                        database2.setTransactionSuccessful();
                    } finally {
                        database2.endTransaction();
                    }
                } finally {
                    cacheSqlStatement2.release(statement2);
                }
                return Unit.INSTANCE;
        }
    }
}
