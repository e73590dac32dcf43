/*
 * How many bytes a stream session's memory pool may hold (TorrentActionSwitch case 12 builds it,
 * lazily, as the session's memoryPolicy): a quarter of the device's memory, an eighth before
 * Android 8 (whose memory accounting leaves apps less room), never above the configured cap
 * (memoryCacheShareCapBytes). Each limit worked out is reported through the callbacks.
 */
package org.tordelor.torrent.libtorrent

class MemoryPolicy(
    val callbacks: SharedCallbacks,
    val systemMemory: () -> Long,
    val sdkInt: Int,
    val capBytes: Long,
) {
    /** For example, 4 GiB of memory on Android 12 with a 920 MiB cap gives 920 MiB. */
    fun limitBytes(): Long {
        val share = systemMemory() / (if (sdkInt >= 26) 4 else 8)
        val limit = minOf(share, capBytes).coerceAtLeast(0L)
        callbacks("Memory policy: limit=$limit share=$share cap=$capBytes sdk=$sdkInt")
        return limit
    }
}
