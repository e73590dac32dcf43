/*
 * The memory-pool usage of a stream session (TorrentSession.cacheUsage): cached and write bytes,
 * the pieces in the pool, reserved bytes, and the bytes of budget pieces already held.
 */
package streaming

data class CacheUsage(
    val cachedBytes: Long,
    val writeBytes: Long,
    val poolPieces: Int,
    val reservedBytes: Long,
    val readyBytes: Long,
)
