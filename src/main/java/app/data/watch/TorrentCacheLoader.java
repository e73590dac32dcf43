/*
 * Runs a prepared SqlQuery against the database held by a TorrentCacheDao_Impl and turns every
 * result row into a TorrentCacheEntity, returning them together in an ArrayList. The query comes
 * from the caller and is released by this class after one run, so an instance serves a single
 * call. Both values of kind take the same path and read the same nine torrent_cache columns by
 * name.
 */
package app.data.watch;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.tordelor.database.TordelorDatabase_Impl;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import app.data.TorrentCacheEntity;

import androidx.room.RoomSQLiteQuery;

/**
 * Implements Callable so the read can run anywhere a Callable is accepted; call returns the List
 * of entities typed as Object.
 */
public final class TorrentCacheLoader implements Callable {
    /**
     * Supplies the database through its __db field, which call casts to TordelorDatabase_Impl.
     */
    public final TorrentCacheDao_Impl dao;
    // Selects which of the two query paths this instance runs
    public final int kind;
    /**
     * Owned by this loader once constructed: call releases it in its finally block, so it must not
     * be reused after a call.
     */
    public final RoomSQLiteQuery query;

    public TorrentCacheLoader(TorrentCacheDao_Impl torrentCacheDao_Impl, RoomSQLiteQuery sqlQuery, int i) {
        this.kind = i;
        this.dao = torrentCacheDao_Impl;
        this.query = sqlQuery;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                TordelorDatabase_Impl tordelorDatabase_Impl = (TordelorDatabase_Impl) this.dao.__db;
                RoomSQLiteQuery sqlQuery = this.query;
                // The cursor is opened before the try, so the close in finally only ever runs on a
                // cursor that was actually created.
                Cursor cursor = DBUtil.query(tordelorDatabase_Impl, sqlQuery, false, null);
                try {
                    // Indexes are resolved by name once, before iteration, rather than per row, so
                    // the mapping does not rest on the column order of the query's SELECT.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "infoHash");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "savePath");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "bytesOnDisk");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "lastPlayedAtMs");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "addedAtMs");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "pendingDelete");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "pendingPunchBytes");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "rootId");
                    int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "generation");
                    // The list is presized to the row count; an empty result gives an empty list,
                    // never null.
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // pendingDelete is stored as an integer: any nonzero value reads as true
                        // and 0 as false, matching the 1 or 0 that CacheInsertAdapter writes.
                        arrayList.add(new TorrentCacheEntity(cursor.getString(columnIndexOrThrow), cursor.getString(columnIndexOrThrow2), cursor.getLong(columnIndexOrThrow3), cursor.getLong(columnIndexOrThrow4), cursor.getLong(columnIndexOrThrow5), cursor.getInt(columnIndexOrThrow6) != 0, cursor.getLong(columnIndexOrThrow7), cursor.getString(columnIndexOrThrow8), cursor.getString(columnIndexOrThrow9)));
                    }
                    return arrayList;
                } finally {
                    // Closing the cursor and releasing the query run both on a normal return and
                    // when a row read throws, so a failure still frees them.
                    cursor.close();
                    sqlQuery.release();
                }
            // Every kind other than 0 lands here, and this path repeats case 0 with the same
            // columns and the same mapping.
            default:
                TordelorDatabase_Impl tordelorDatabase_Impl2 = (TordelorDatabase_Impl) this.dao.__db;
                RoomSQLiteQuery sqlQuery2 = this.query;
                Cursor cursor2 = DBUtil.query(tordelorDatabase_Impl2, sqlQuery2, false, null);
                try {
                    int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor2, "infoHash");
                    int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursor2, "savePath");
                    int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursor2, "bytesOnDisk");
                    int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(cursor2, "lastPlayedAtMs");
                    int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(cursor2, "addedAtMs");
                    int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(cursor2, "pendingDelete");
                    int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(cursor2, "pendingPunchBytes");
                    int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(cursor2, "rootId");
                    int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(cursor2, "generation");
                    ArrayList arrayList2 = new ArrayList(cursor2.getCount());
                    while (cursor2.moveToNext()) {
                        arrayList2.add(new TorrentCacheEntity(cursor2.getString(columnIndexOrThrow10), cursor2.getString(columnIndexOrThrow11), cursor2.getLong(columnIndexOrThrow12), cursor2.getLong(columnIndexOrThrow13), cursor2.getLong(columnIndexOrThrow14), cursor2.getInt(columnIndexOrThrow15) != 0, cursor2.getLong(columnIndexOrThrow16), cursor2.getString(columnIndexOrThrow17), cursor2.getString(columnIndexOrThrow18)));
                    }
                    return arrayList2;
                } finally {
                    cursor2.close();
                    sqlQuery2.release();
                }
        }
    }
}
