/*
 * The final figures of a stream session's cache reconcile (TorrentSession.reconcileCache, kept in
 * its cacheStatus field), apart from engine.CacheStatus, the cache part of the release status:
 * the allocated limit, the bytes used, the budget total and the quota, the bytes still being
 * released, the shortfall left after releasing, the bytes of other files, when it was measured,
 * whether a release was still running, and whether freeing was needed but nothing was released.
 */
package org.tordelor.torrent.libtorrent

data class CacheFigures(
    val limitBytes: Long,
    val usedBytes: Long,
    val totalBytes: Long,
    val quotaBytes: Long?,
    val releasingBytes: Long,
    val shortfallBytes: Long,
    val foreignBytes: Long,
    val measuredAt: Long,
    val releasing: Boolean,
    val stuck: Boolean,
)
