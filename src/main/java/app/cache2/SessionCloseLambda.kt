/*
 * Writes a closing viewing session back to its torrent's cache row. The write happens only when
 * the row loaded for the info hash and root id still has the session's metadata key.
 */
package app.cache2

import org.tordelor.common.platform.Platform
import nb.LogLevel
import app.cache2.TorrentCacheKey as RecordDbInput

/**
 * Finalizes one viewing session: writes the file's current bytes on disk, the last-played time and the
 * pending punch bytes to the torrent's cache row. Does nothing without [recordDbInput], without a cache row,
 * or when the row no longer has that key. An unplayed session keeps [resumeUnplayedClose] as its last-played
 * time when one is given, and is logged.
 */
internal suspend fun sessionClose(
    recordDbInput: RecordDbInput?,
    context: AppContext,
    filePath: String,
    wasPlayed: Boolean,
    resumeUnplayedClose: Long?,
    infoHash: String?,
) {
    val input = recordDbInput ?: return
    val row = context.reloadRow(infoHash ?: return, input.rootId) ?: return
    // Only a row that still has this session's key is updated.
    if (row.toMetadataKey() != input) return
    // The byte count is measured from the file at close time, not taken from the stored row.
    val rowLiveBytes = context.storage.measureDirectorySize(filePath)
    // Example: an unplayed session with resumeUnplayedClose=1000 stores 1000, while a played
    // session always stores the current time.
    val finalDiskBytes = if (!wasPlayed && resumeUnplayedClose != null) resumeUnplayedClose else System.currentTimeMillis()
    val debtKey = row.toMetadataKey()
    // If there is no pending punch entry for the key, the saved pendingPunchBytes is overwritten
    // with 0.
    context.cacheDao.upsert(row.copy(bytesOnDisk = rowLiveBytes, lastPlayedAtMs = finalDiskBytes, pendingPunchBytes = context.pendingPunchBytes[debtKey] ?: 0L))
    if (!wasPlayed) {
        Platform.current().log(LogLevel.Info, "TorrentCacheManager",
            "Unplayed session closed: infoHash=$infoHash bytesOnDisk=$rowLiveBytes lastPlayedAtMs=$finalDiskBytes", null)
    }
}
