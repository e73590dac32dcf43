/*
 * One torrent_cache row as the cache code works with it (settings.toSourceModel maps the
 * TorrentCacheEntity to it): where a torrent's data lies, how many bytes it holds on disk, when it
 * was added and last played, and its pending-delete state, keyed by infoHash, rootId and
 * generation as the table is.
 */
package app.cache2

data class TorrentCacheRecord(
    val infoHash: String,
    val savePath: String,
    val bytesOnDisk: Long,
    val lastPlayedAtMs: Long,
    val addedAtMs: Long,
    val pendingDelete: Boolean,
    val pendingPunchBytes: Long,
    val rootId: String,
    val generation: String,
) {
    /** The key the record's bytes are kept under (ActionRouter hands it to the session). */
    val key: TorrentCacheKey get() = TorrentCacheKey(infoHash, rootId, generation)
}
