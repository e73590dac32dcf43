/*
 * Pairs a cache limit with its current window, optional floor and stop flag.
 */
package app.torrent2

data class CacheLimitState(
    val bound: CacheLimit,
    val windowBytes: Long,
    val floorBytes: Long?,
    val stoppedAhead: Boolean
)
