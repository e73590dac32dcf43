/*
 * Builds update statements that rewrite a whole row from one entity: torrent_cache for kind 0,
 * watch_progress for every other kind. bind fills all SET placeholders first and then the WHERE
 * placeholders, taking the key values from the same entity, so the row matched is the one whose
 * key the entity already carries. An update that matches no row changes nothing and inserts
 * nothing.
 */
package app.data.watch;

import org.tordelor.database.TordelorDatabase_Impl;

import app.data.TorrentCacheEntity;
import app.data.WatchProgressEntity;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;

public final class CacheUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    // Selects which table this instance updates
    public final int kind;

    public CacheUpdateAdapter(TordelorDatabase_Impl tordelorDatabase_Impl, int i) {
        super(tordelorDatabase_Impl);
        this.kind = i;
    }

    @Override
    public final String createQuery() {
        switch (this.kind) {
            case 0:
                // The row is matched on infoHash and rootId only; generation is one of the SET
                // columns, so an update can give an existing row a new generation.
                return "UPDATE `torrent_cache` SET `infoHash` = ?,`savePath` = ?,`bytesOnDisk` = ?,`lastPlayedAtMs` = ?,`addedAtMs` = ?,`pendingDelete` = ?,`pendingPunchBytes` = ?,`rootId` = ?,`generation` = ? WHERE `infoHash` = ? AND `rootId` = ?";
            default:
                return "UPDATE `watch_progress` SET `contentId` = ?,`contentType` = ?,`title` = ?,`poster` = ?,`slug` = ?,`positionMs` = ?,`durationMs` = ?,`progressPercent` = ?,`completed` = ?,`seasonNumber` = ?,`episodeNumber` = ?,`episodeTitle` = ?,`episodeId` = ?,`isNextUp` = ?,`lastWatchedAt` = ?,`sourceId` = ? WHERE `contentId` = ?";
        }
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        switch (this.kind) {
            case 0:
                TorrentCacheEntity torrentCacheEntity = (TorrentCacheEntity) obj;
                // infoHash and rootId are kept in locals because each is bound twice: in the SET
                // list at 1 and 8, and as WHERE keys at 10 and 11.
                String str = torrentCacheEntity.infoHash;
                statement.bindString(1, str);
                statement.bindString(2, torrentCacheEntity.savePath);
                statement.bindLong(3, torrentCacheEntity.bytesOnDisk);
                statement.bindLong(4, torrentCacheEntity.lastPlayedAtMs);
                statement.bindLong(5, torrentCacheEntity.addedAtMs);
                statement.bindLong(6, torrentCacheEntity.pendingDelete ? 1L : 0L);
                statement.bindLong(7, torrentCacheEntity.pendingPunchBytes);
                String str2 = torrentCacheEntity.rootId;
                statement.bindString(8, str2);
                statement.bindString(9, torrentCacheEntity.generation);
                // Positions 10 and 11 fill the WHERE clause; as they come from the same entity,
                // the SET of infoHash and rootId writes back the values just matched.
                statement.bindString(10, str);
                statement.bindString(11, str2);
                return;
            default:
                WatchProgressEntity watchProgressEntity = (WatchProgressEntity) obj;
                // contentId is bound at 1 for SET and again at 17 for the WHERE clause.
                String str3 = watchProgressEntity.contentId;
                statement.bindString(1, str3);
                statement.bindString(2, watchProgressEntity.contentType);
                statement.bindString(3, watchProgressEntity.title);
                // Null handling is the same as in CacheInsertAdapter: each optional field that is
                // null becomes SQL NULL.
                String str4 = watchProgressEntity.poster;
                if (str4 == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, str4);
                }
                statement.bindString(5, watchProgressEntity.slug);
                statement.bindLong(6, watchProgressEntity.positionMs);
                statement.bindLong(7, watchProgressEntity.durationMs);
                // The value comes before the position 8 here, unlike the other bind calls.
                statement.bindDouble(8, watchProgressEntity.progressPercent);
                statement.bindLong(9, watchProgressEntity.completed ? 1L : 0L);
                Integer num = watchProgressEntity.seasonNumber;
                if (num == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, num.intValue());
                }
                Integer num2 = watchProgressEntity.episodeNumber;
                if (num2 == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, num2.intValue());
                }
                String str5 = watchProgressEntity.episodeTitle;
                if (str5 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, str5);
                }
                String str6 = watchProgressEntity.episodeId;
                if (str6 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, str6);
                }
                statement.bindLong(14, watchProgressEntity.isNextUp ? 1L : 0L);
                statement.bindLong(15, watchProgressEntity.lastWatchedAt);
                String str7 = watchProgressEntity.sourceId;
                if (str7 == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, str7);
                }
                // With no row having this contentId, executing the update changes nothing.
                statement.bindString(17, str3);
                return;
        }
    }
}
