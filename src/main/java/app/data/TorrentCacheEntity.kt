/*
 * Plain data holder for one cached torrent: save path, bytes on disk, timestamps and
 * pending-delete state.
 */
package app.data

data class TorrentCacheEntity(
    val infoHash: String,
    val savePath: String,
    val bytesOnDisk: Long,
    val lastPlayedAtMs: Long,
    val addedAtMs: Long,
    val pendingDelete: Boolean,
    val pendingPunchBytes: Long,
    val rootId: String,
    val generation: String
)
