/*
 * Maps TorrentCacheEntity and WatchProgressEntity objects onto insert statements for
 * EntityAdapter: createQuery gives the SQL for the kind, and bind fills its placeholders from one
 * entity in column order. Kind 0 inserts into torrent_cache, kind 1 inserts into watch_progress
 * replacing any conflicting row, and other kinds insert into watch_progress without replacement.
 * The placeholder positions in bind are written by hand and must stay in step with the column
 * lists in createQuery.
 */
package app.data.watch;

import org.tordelor.database.TordelorDatabase_Impl;

import app.data.TorrentCacheEntity;
import app.data.WatchProgressEntity;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityInsertionAdapter;

public final class CacheInsertAdapter extends EntityInsertionAdapter {
    // Selects which table and insert form this instance handles
    public final int kind;

    public CacheInsertAdapter(TordelorDatabase_Impl tordelorDatabase_Impl, int i) {
        super(tordelorDatabase_Impl);
        this.kind = i;
    }

    @Override
    public final String createQuery() {
        switch (this.kind) {
            case 0:
                // A plain INSERT: if the new row breaks a uniqueness constraint, SQLite's default
                // conflict handling makes the insert fail rather than overwrite.
                return "INSERT INTO `torrent_cache` (`infoHash`,`savePath`,`bytesOnDisk`,`lastPlayedAtMs`,`addedAtMs`,`pendingDelete`,`pendingPunchBytes`,`rootId`,`generation`) VALUES (?,?,?,?,?,?,?,?,?)";
            case 1:
                // On a uniqueness conflict the old row is removed and the new one inserted whole,
                // so no field of the old row is kept or merged.
                return "INSERT OR REPLACE INTO `watch_progress` (`contentId`,`contentType`,`title`,`poster`,`slug`,`positionMs`,`durationMs`,`progressPercent`,`completed`,`seasonNumber`,`episodeNumber`,`episodeTitle`,`episodeId`,`isNextUp`,`lastWatchedAt`,`sourceId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            default:
                return "INSERT INTO `watch_progress` (`contentId`,`contentType`,`title`,`poster`,`slug`,`positionMs`,`durationMs`,`progressPercent`,`completed`,`seasonNumber`,`episodeNumber`,`episodeTitle`,`episodeId`,`isNextUp`,`lastWatchedAt`,`sourceId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        switch (this.kind) {
            case 0:
                TorrentCacheEntity torrentCacheEntity = (TorrentCacheEntity) obj;
                // The torrent_cache fields are bound with no null checks, so every String field of
                // the entity is expected to be non-null here.
                statement.bindString(1, torrentCacheEntity.infoHash);
                statement.bindString(2, torrentCacheEntity.savePath);
                statement.bindLong(3, torrentCacheEntity.bytesOnDisk);
                statement.bindLong(4, torrentCacheEntity.lastPlayedAtMs);
                statement.bindLong(5, torrentCacheEntity.addedAtMs);
                // Written as 1 or 0, the form TorrentCacheLoader reads back with != 0.
                statement.bindLong(6, torrentCacheEntity.pendingDelete ? 1L : 0L);
                statement.bindLong(7, torrentCacheEntity.pendingPunchBytes);
                statement.bindString(8, torrentCacheEntity.rootId);
                statement.bindString(9, torrentCacheEntity.generation);
                return;
            case 1:
                WatchProgressEntity watchProgressEntity = (WatchProgressEntity) obj;
                statement.bindString(1, watchProgressEntity.contentId);
                statement.bindString(2, watchProgressEntity.contentType);
                statement.bindString(3, watchProgressEntity.title);
                // poster, seasonNumber, episodeNumber, episodeTitle, episodeId and sourceId are
                // the only optional watch_progress fields; each null becomes SQL NULL.
                String str = watchProgressEntity.poster;
                if (str == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, str);
                }
                statement.bindString(5, watchProgressEntity.slug);
                statement.bindLong(6, watchProgressEntity.positionMs);
                statement.bindLong(7, watchProgressEntity.durationMs);
                // Unlike the other bind calls, bindDouble takes the value first and the position,
                // 8, second.
                statement.bindDouble(8, watchProgressEntity.progressPercent);
                statement.bindLong(9, watchProgressEntity.completed ? 1L : 0L);
                Integer num = watchProgressEntity.seasonNumber;
                if (num == null) {
                    statement.bindNull(10);
                } else {
                    // The boxed Integer is unboxed and widened to long, so season 3 binds as 3L.
                    statement.bindLong(10, num.intValue());
                }
                Integer num2 = watchProgressEntity.episodeNumber;
                if (num2 == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, num2.intValue());
                }
                String str2 = watchProgressEntity.episodeTitle;
                if (str2 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, str2);
                }
                String str3 = watchProgressEntity.episodeId;
                if (str3 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, str3);
                }
                statement.bindLong(14, watchProgressEntity.isNextUp ? 1L : 0L);
                statement.bindLong(15, watchProgressEntity.lastWatchedAt);
                String str4 = watchProgressEntity.sourceId;
                if (str4 == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, str4);
                }
                return;
            default:
                // Binds exactly as case 1; only the SQL from createQuery differs, so the two cases
                // must change together.
                WatchProgressEntity watchProgressEntity2 = (WatchProgressEntity) obj;
                statement.bindString(1, watchProgressEntity2.contentId);
                statement.bindString(2, watchProgressEntity2.contentType);
                statement.bindString(3, watchProgressEntity2.title);
                String str5 = watchProgressEntity2.poster;
                if (str5 == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, str5);
                }
                statement.bindString(5, watchProgressEntity2.slug);
                statement.bindLong(6, watchProgressEntity2.positionMs);
                statement.bindLong(7, watchProgressEntity2.durationMs);
                statement.bindDouble(8, watchProgressEntity2.progressPercent);
                statement.bindLong(9, watchProgressEntity2.completed ? 1L : 0L);
                Integer num3 = watchProgressEntity2.seasonNumber;
                if (num3 == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, num3.intValue());
                }
                Integer num4 = watchProgressEntity2.episodeNumber;
                if (num4 == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, num4.intValue());
                }
                String str6 = watchProgressEntity2.episodeTitle;
                if (str6 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, str6);
                }
                String str7 = watchProgressEntity2.episodeId;
                if (str7 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, str7);
                }
                statement.bindLong(14, watchProgressEntity2.isNextUp ? 1L : 0L);
                statement.bindLong(15, watchProgressEntity2.lastWatchedAt);
                String str8 = watchProgressEntity2.sourceId;
                if (str8 == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, str8);
                }
                return;
        }
    }
}
