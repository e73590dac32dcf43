/*
 * Closes one release session in a fixed order: the resource closer, then the session record, then
 * playback bookkeeping and sweeping, and finally the session release. A close that lost to a newer
 * open of the same torrent stops after logging.
 */
package app.cache2

import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.tordelor.common.platform.Platform
import nb.LogLevel

/**
 * Close machinery for one release session.
 */
internal suspend fun ReleaseCloseCoroutine(
    sessionKey: String,
    resourceCloser: ResourceCloser?,
    app: AppContext,
    played: Boolean,
) {
    // Lowercased once so every session lookup uses the same key.
    val torrentHash = sessionKey.lowercase()

    if (resourceCloser != null) {
        resourceCloser.close()
    }
    val owner = resourceCloser?.cacheStore
        ?: app.sessions.keyForHash(torrentHash)
    val closeOutcome = app.sessions.closeSession(torrentHash, resourceCloser)

    // Closed under a newer open of the same torrent: nothing more is done for this session.
    if (closeOutcome == null && app.sessions.closedUnderNewer(torrentHash)) {
        Platform.current().log(
            LogLevel.Info,
            "TorrentCacheManager",
            "Session closed under a newer open of the torrent: infoHash=$torrentHash played=$played",
            null,
        )
        return
    }
    // Removed even when closeOutcome is null, so a failed close still clears the last-played time.
    val lastActivity = owner?.let { app.lastPlayedMs.remove(it) }
    app.sweepReleases()
    if (closeOutcome != null) {
        app.lock.withLock {
            withContext(app.contextHolder) {
                appendFinishedReleaseRecord(owner, app.centerTime.nowMs(), app.access)
                // Daily usage is recorded only for a played session with a known last activity.
                if (played && lastActivity != null && owner != null) {
                    DailyUsageLedgerStore.record(app.context, owner, centerDayTimestamp(lastActivity))
                    scheduleLedgerExport(app)
                }
            }
        }
    }
    if (owner != null) {
        app.played.remove(owner)
    }
    // Only a played session passes its hash on.
    app.releaseSession(torrentHash.takeIf { played })
}
