/*
 * Plain data holder for one cached torrent: save path, bytes on disk, timestamps and
 * pending-delete state.
 */
package app.data

data class TorrentCacheEntity(
    @JvmField val infoHash: String,
    @JvmField val savePath: String,
    @JvmField val bytesOnDisk: Long,
    @JvmField val lastPlayedAtMs: Long,
    @JvmField val addedAtMs: Long,
    @JvmField val pendingDelete: Boolean,
    @JvmField val pendingPunchBytes: Long,
    @JvmField val rootId: String,
    @JvmField val generation: String
)
