/*
 * The limits a stream session's release pass measures its cache against (TorrentSession
 * cacheLimits()): whether the cache total is measured at all, the bytes kept in reserve, and the
 * cache size caps whose time to reach the session reports.
 */
package limits

import budget.CapLevels

data class CacheLimits(
    val measureTotal: Boolean,
    val reserveBytes: Long,
    val caps: List<CapLevels.Cap>,
)
