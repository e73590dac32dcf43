/*
 * Supplies one fixed SQL string per kind to SharedStatement, for writes that callers bind and run
 * through acquire and release. Kinds 0 to 2 act on the torrent_cache row matching infoHash, rootId
 * and generation; kinds 3 and up delete from watch_progress.
 */
package app.data.watch;

import org.tordelor.database.TordelorDatabase_Impl;

import androidx.room.SharedSQLiteStatement;

public final class CacheSqlStatement extends SharedSQLiteStatement {
    // Selects which SQL statement this instance provides
    public final int kind;

    public CacheSqlStatement(TordelorDatabase_Impl tordelorDatabase_Impl, int i) {
        super(tordelorDatabase_Impl);
        this.kind = i;
    }

    @Override
    public final String createQuery() {
        switch (this.kind) {
            case 0:
                return "UPDATE torrent_cache SET lastPlayedAtMs = ? WHERE infoHash = ? AND rootId = ? AND generation = ?";
            case 1:
                return "UPDATE torrent_cache SET pendingDelete = 1 WHERE infoHash = ? AND rootId = ? AND generation = ?";
            case 2:
                return "DELETE FROM torrent_cache WHERE infoHash = ? AND rootId = ? AND generation = ?";
            case 3:
                // Deletes the rows whose contentId equals that of the incomplete row with the
                // oldest lastWatchedAt; with no incomplete row the subquery yields NULL and
                // nothing is deleted.
                return "\n        DELETE FROM watch_progress\n        WHERE contentId = (\n            SELECT contentId FROM watch_progress\n            WHERE completed = 0\n            ORDER BY lastWatchedAt ASC\n            LIMIT 1\n        )\n        ";
            case 4:
                return "DELETE FROM watch_progress WHERE contentId = ?";
            default:
                // Any other kind, including negative ones, empties the whole watch_progress table.
                return "DELETE FROM watch_progress";
        }
    }
}
