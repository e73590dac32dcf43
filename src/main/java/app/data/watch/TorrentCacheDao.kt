/*
 * The torrent_cache queries the cache housekeeping runs: every cached torrent by least recent
 * play, the ones marked for deletion, an upsert of one row, and the three writes keyed on
 * infoHash, rootId and generation. TordelorDatabase.contentDao hands out TorrentCacheDao_Impl,
 * which runs each of them through the statements and callables beside it.
 */
package app.data.watch

import app.data.TorrentCacheEntity

interface TorrentCacheDao {
    // SELECT * FROM torrent_cache ORDER BY lastPlayedAtMs ASC
    suspend fun getAll(): List<TorrentCacheEntity>

    // SELECT * FROM torrent_cache WHERE pendingDelete = 1
    suspend fun getPendingDelete(): List<TorrentCacheEntity>

    suspend fun upsert(entity: TorrentCacheEntity)

    // Each of the three keyed writes returns the number of rows it changed: 0 when the stored
    // generation differs from the one given.
    suspend fun updateLastPlayed(infoHash: String, rootId: String, generation: String, playedAtMs: Long): Int

    suspend fun markPendingDelete(infoHash: String, rootId: String, generation: String): Int

    suspend fun delete(infoHash: String, rootId: String, generation: String): Int
}
