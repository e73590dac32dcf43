/*
 * Reads watch progress rows from the app database and turns them into WatchProgressEntity objects
 * or a single number, for a caller that runs this as a Callable. Every branch of call opens a
 * cursor through ComposeUtils.query, resolves the column indexes once, reads, and closes the
 * cursor in a finally block so it is closed even when a read throws. Where sqlQuery.n() runs
 * depends on kind: kinds 2, 3 and unlisted kinds run it right after closing in call, while kinds 0
 * and 1 leave it to finalize, so for those it waits on garbage collection.
 */
package app.data.watch;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.tordelor.database.TordelorDatabase_Impl;

import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;

import app.data.WatchProgressEntity;

import androidx.room.RoomSQLiteQuery;

/**
 * Runs one of the watch progress queries; {@code kind} picks the query shape
 * (0: single row, 3: count, others: list of rows).
 */
public final class WatchHistoryQuery implements Callable {
    /**
     * Set once at construction and read by both call and finalize, so the same value decides how
     * rows are read and where sqlQuery.n() runs.
     */
    public final int kind;
    /**
     * Only its database field is used; call casts that to TordelorDatabase_Impl each time, so a
     * database of another type fails there with a ClassCastException.
     */
    public final WatchProgressDao_Impl repository;
    /**
     * Handed unchanged to ComposeUtils.query in every branch; for kinds 2, 3 and unlisted kinds,
     * n() is also invoked on it once per call.
     */
    public final RoomSQLiteQuery sqlQuery;

    /**
     * Parameters arrive as dao, query, kind, an order that differs from the field order, so
     * callers must pass kind last.
     */
    public WatchHistoryQuery(WatchProgressDao_Impl watchProgressDao, RoomSQLiteQuery sqlQuery, int kind) {
        this.kind = kind;
        this.repository = watchProgressDao;
        this.sqlQuery = sqlQuery;
    }

    @Override
    public void finalize() throws Throwable {
        // Kinds 0 and 1 run sqlQuery.n() only here, when the object is finalized, because their
        // call branches never do; every other kind has already run it in call and just defers to
        // Object's finalize.
        switch (this.kind) {
            case 0:
                this.sqlQuery.release();
                return;
            case 1:
                this.sqlQuery.release();
                return;
            default:
                super.finalize();
                return;
        }
    }

    @Override
    public final Object call() {
        // The return type is Object, so the caller must cast by kind: a WatchProgressEntity or
        // null for 0, an ArrayList for 1, 2 and unlisted kinds, and an Integer for 3.
        switch (this.kind) {
            case 0:
                {
                    // Opened before the try, so the finally only ever closes a cursor that exists;
                    // if the query itself throws, there is nothing to close.
                    Cursor cursor = DBUtil.query((TordelorDatabase_Impl) this.repository.__db, this.sqlQuery, false, null);
                    Object result;
                    try {
                        // All indexes are looked up from the column names before the cursor moves,
                        // so each row is read by position without repeated lookups. The same
                        // sixteen lookups and reads are repeated in all four row-reading branches,
                        // so a column added to WatchProgressEntity has to be read in each of them.
                        int contentIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentId");
                        int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
                        int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                        int posterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "poster");
                        int slugIndex = CursorUtil.getColumnIndexOrThrow(cursor, "slug");
                        int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "positionMs");
                        int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "durationMs");
                        int progressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progressPercent");
                        int completedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "completed");
                        int seasonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "seasonNumber");
                        int episodeNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "episodeNumber");
                        int episodeTitleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "episodeTitle");
                        int episodeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "episodeId");
                        int nextUpIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isNextUp");
                        int lastWatchedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastWatchedAt");
                        int sourceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sourceId");
                        // moveToFirst returns false on an empty result, which leaves result null;
                        // when several rows match, only the first becomes an entity and the rest
                        // are ignored.
                        boolean hasRow = cursor.moveToFirst();
                        // Stays null unless the sourceId column holds a value; this gives the same
                        // mapping the list branches get from a conditional expression.
                        String sourceId = null;
                        result = null;
                        if (hasRow) {
                            String contentId = cursor.getString(contentIdIndex);
                            String contentType = cursor.getString(contentTypeIndex);
                            String title = cursor.getString(titleIndex);
                            // Only poster, seasonNumber, episodeNumber, episodeTitle, episodeId
                            // and sourceId are tested with isNull; the other columns are read
                            // directly, so a NULL in one of them gives the entity whatever the
                            // cursor returns for it.
                            String poster = cursor.isNull(posterIndex) ? null : cursor.getString(posterIndex);
                            String slug = cursor.getString(slugIndex);
                            long positionMs = cursor.getLong(positionIndex);
                            long durationMs = cursor.getLong(durationIndex);
                            // progressPercent is taken as a float straight from the column, with
                            // no scaling or clamping here.
                            float progressPercent = cursor.getFloat(progressIndex);
                            // Any non-zero stored integer counts as completed: 1 or 2 gives true,
                            // 0 gives false. isNextUp below follows the same rule.
                            boolean completed = cursor.getInt(completedIndex) != 0;
                            // Boxed so that a missing season stays null instead of becoming 0: a
                            // row with NULL seasonNumber yields null, and a row with 2 yields
                            // Integer 2.
                            Integer seasonNumber = cursor.isNull(seasonIndex) ? null : Integer.valueOf(cursor.getInt(seasonIndex));
                            Integer episodeNumber = cursor.isNull(episodeNumberIndex) ? null : Integer.valueOf(cursor.getInt(episodeNumberIndex));
                            String episodeTitle = cursor.isNull(episodeTitleIndex) ? null : cursor.getString(episodeTitleIndex);
                            String episodeId = cursor.isNull(episodeIdIndex) ? null : cursor.getString(episodeIdIndex);
                            boolean isNextUp = cursor.getInt(nextUpIndex) != 0;
                            long lastWatchedAt = cursor.getLong(lastWatchedIndex);
                            if (!cursor.isNull(sourceIdIndex)) {
                                sourceId = cursor.getString(sourceIdIndex);
                            }
                            // The constructor is positional, so swapping two values of the same
                            // type, such as positionMs and durationMs, still compiles but stores
                            // each in the other's field.
                            result = new WatchProgressEntity(contentId, contentType, title, poster, slug, positionMs, durationMs, progressPercent, completed, seasonNumber, episodeNumber, episodeTitle, episodeId, isNextUp, lastWatchedAt, sourceId);
                        }
                    } finally {
                        // Runs on success and on any exception, so the cursor is closed before
                        // result is returned or the exception leaves the method.
                        cursor.close();
                    }
                    return result;
                }
            case 1:
                {
                    Cursor cursor = DBUtil.query((TordelorDatabase_Impl) this.repository.__db, this.sqlQuery, false, null);
                    ArrayList<WatchProgressEntity> list;
                    try {
                        int contentIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentId");
                        int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
                        int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                        int posterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "poster");
                        int slugIndex = CursorUtil.getColumnIndexOrThrow(cursor, "slug");
                        int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "positionMs");
                        int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "durationMs");
                        int progressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progressPercent");
                        int completedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "completed");
                        int seasonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "seasonNumber");
                        int episodeNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "episodeNumber");
                        int episodeTitleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "episodeTitle");
                        int episodeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "episodeId");
                        int nextUpIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isNextUp");
                        int lastWatchedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastWatchedAt");
                        int sourceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sourceId");
                        // Presized to the row count; with no rows the result is an empty list,
                        // never null.
                        list = new ArrayList<>(cursor.getCount());
                        // A new cursor sits before the first row, so the first moveToNext lands on
                        // row 0 and the loop visits every row in query order; 3 rows give a list
                        // of 3 entities.
                        while (cursor.moveToNext()) {
                            String contentId = cursor.getString(contentIdIndex);
                            String contentType = cursor.getString(contentTypeIndex);
                            String title = cursor.getString(titleIndex);
                            String poster = cursor.isNull(posterIndex) ? null : cursor.getString(posterIndex);
                            String slug = cursor.getString(slugIndex);
                            long positionMs = cursor.getLong(positionIndex);
                            long durationMs = cursor.getLong(durationIndex);
                            float progressPercent = cursor.getFloat(progressIndex);
                            boolean completed = cursor.getInt(completedIndex) != 0;
                            Integer seasonNumber = cursor.isNull(seasonIndex) ? null : Integer.valueOf(cursor.getInt(seasonIndex));
                            Integer episodeNumber = cursor.isNull(episodeNumberIndex) ? null : Integer.valueOf(cursor.getInt(episodeNumberIndex));
                            String episodeTitle = cursor.isNull(episodeTitleIndex) ? null : cursor.getString(episodeTitleIndex);
                            String episodeId = cursor.isNull(episodeIdIndex) ? null : cursor.getString(episodeIdIndex);
                            boolean isNextUp = cursor.getInt(nextUpIndex) != 0;
                            long lastWatchedAt = cursor.getLong(lastWatchedIndex);
                            String sourceId = cursor.isNull(sourceIdIndex) ? null : cursor.getString(sourceIdIndex);
                            // Each row becomes a new entity appended in cursor order; if the query
                            // returns the same content twice, the list holds it twice.
                            list.add(new WatchProgressEntity(contentId, contentType, title, poster, slug, positionMs, durationMs, progressPercent, completed, seasonNumber, episodeNumber, episodeTitle, episodeId, isNextUp, lastWatchedAt, sourceId));
                        }
                    } finally {
                        cursor.close();
                    }
                    return list;
                }
            // Same row mapping as kind 1; the only difference is the sqlQuery.n() call after
            // closing.
            case 2:
                {
                    Cursor cursor = DBUtil.query((TordelorDatabase_Impl) this.repository.__db, this.sqlQuery, false, null);
                    ArrayList<WatchProgressEntity> list;
                    try {
                        int contentIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentId");
                        int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
                        int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                        int posterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "poster");
                        int slugIndex = CursorUtil.getColumnIndexOrThrow(cursor, "slug");
                        int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "positionMs");
                        int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "durationMs");
                        int progressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progressPercent");
                        int completedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "completed");
                        int seasonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "seasonNumber");
                        int episodeNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "episodeNumber");
                        int episodeTitleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "episodeTitle");
                        int episodeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "episodeId");
                        int nextUpIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isNextUp");
                        int lastWatchedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastWatchedAt");
                        int sourceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sourceId");
                        list = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            String contentId = cursor.getString(contentIdIndex);
                            String contentType = cursor.getString(contentTypeIndex);
                            String title = cursor.getString(titleIndex);
                            String poster = cursor.isNull(posterIndex) ? null : cursor.getString(posterIndex);
                            String slug = cursor.getString(slugIndex);
                            long positionMs = cursor.getLong(positionIndex);
                            long durationMs = cursor.getLong(durationIndex);
                            float progressPercent = cursor.getFloat(progressIndex);
                            boolean completed = cursor.getInt(completedIndex) != 0;
                            Integer seasonNumber = cursor.isNull(seasonIndex) ? null : Integer.valueOf(cursor.getInt(seasonIndex));
                            Integer episodeNumber = cursor.isNull(episodeNumberIndex) ? null : Integer.valueOf(cursor.getInt(episodeNumberIndex));
                            String episodeTitle = cursor.isNull(episodeTitleIndex) ? null : cursor.getString(episodeTitleIndex);
                            String episodeId = cursor.isNull(episodeIdIndex) ? null : cursor.getString(episodeIdIndex);
                            boolean isNextUp = cursor.getInt(nextUpIndex) != 0;
                            long lastWatchedAt = cursor.getLong(lastWatchedIndex);
                            String sourceId = cursor.isNull(sourceIdIndex) ? null : cursor.getString(sourceIdIndex);
                            list.add(new WatchProgressEntity(contentId, contentType, title, poster, slug, positionMs, durationMs, progressPercent, completed, seasonNumber, episodeNumber, episodeTitle, episodeId, isNextUp, lastWatchedAt, sourceId));
                        }
                    } finally {
                        cursor.close();
                        // Placed after close inside the finally, so n() runs once per call even
                        // when reading a row throws.
                        this.sqlQuery.release();
                    }
                    return list;
                }
            case 3:
                {
                    Cursor cursor = DBUtil.query((TordelorDatabase_Impl) this.repository.__db, this.sqlQuery, false, null);
                    try {
                        // Reads column 0 of the first row as an int; a query with no row answers
                        // 0, and one whose single value is 5 yields Integer 5.
                        return cursor.moveToFirst() ? Integer.valueOf(cursor.getInt(0)) : Integer.valueOf(0);
                    } finally {
                        cursor.close();
                        // As in kind 2, n() follows the close even if the read fails.
                        this.sqlQuery.release();
                    }
                }
            // Any kind other than 0 to 3 takes this path, which matches kind 2 step for step,
            // including the n() call after closing.
            default:
                {
                    Cursor cursor = DBUtil.query((TordelorDatabase_Impl) this.repository.__db, this.sqlQuery, false, null);
                    ArrayList<WatchProgressEntity> list;
                    try {
                        int contentIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentId");
                        int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
                        int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                        int posterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "poster");
                        int slugIndex = CursorUtil.getColumnIndexOrThrow(cursor, "slug");
                        int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "positionMs");
                        int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "durationMs");
                        int progressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progressPercent");
                        int completedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "completed");
                        int seasonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "seasonNumber");
                        int episodeNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "episodeNumber");
                        int episodeTitleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "episodeTitle");
                        int episodeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "episodeId");
                        int nextUpIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isNextUp");
                        int lastWatchedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastWatchedAt");
                        int sourceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sourceId");
                        list = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            String contentId = cursor.getString(contentIdIndex);
                            String contentType = cursor.getString(contentTypeIndex);
                            String title = cursor.getString(titleIndex);
                            String poster = cursor.isNull(posterIndex) ? null : cursor.getString(posterIndex);
                            String slug = cursor.getString(slugIndex);
                            long positionMs = cursor.getLong(positionIndex);
                            long durationMs = cursor.getLong(durationIndex);
                            float progressPercent = cursor.getFloat(progressIndex);
                            boolean completed = cursor.getInt(completedIndex) != 0;
                            Integer seasonNumber = cursor.isNull(seasonIndex) ? null : Integer.valueOf(cursor.getInt(seasonIndex));
                            Integer episodeNumber = cursor.isNull(episodeNumberIndex) ? null : Integer.valueOf(cursor.getInt(episodeNumberIndex));
                            String episodeTitle = cursor.isNull(episodeTitleIndex) ? null : cursor.getString(episodeTitleIndex);
                            String episodeId = cursor.isNull(episodeIdIndex) ? null : cursor.getString(episodeIdIndex);
                            boolean isNextUp = cursor.getInt(nextUpIndex) != 0;
                            long lastWatchedAt = cursor.getLong(lastWatchedIndex);
                            String sourceId = cursor.isNull(sourceIdIndex) ? null : cursor.getString(sourceIdIndex);
                            list.add(new WatchProgressEntity(contentId, contentType, title, poster, slug, positionMs, durationMs, progressPercent, completed, seasonNumber, episodeNumber, episodeTitle, episodeId, isNextUp, lastWatchedAt, sourceId));
                        }
                    } finally {
                        cursor.close();
                        this.sqlQuery.release();
                    }
                    return list;
                }
        }
    }
}
