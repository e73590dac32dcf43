/*
 * Tracks an entry's disk bytes; effectiveBytes can subtract pending punch bytes, floored at zero.
 */
package app.cache3

internal data class CacheEntry(
    val infoHash: String,
    val bytesOnDisk: Long,
    val lastPlayedAtMs: Long,
    val pendingPunchBytes: Long,
) {
    fun effectiveBytes(excludePending: Boolean): Long {
        if (!excludePending) return bytesOnDisk
        return (bytesOnDisk - pendingPunchBytes).coerceAtLeast(0L)
    }
}
