/*
 * Reads of a TorrentSession waiting for pieces. The stall monitor scans pendingReads for reads
 * waiting two seconds or more; tracing stops while reads are suspended.
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.ConcurrentLinkedQueue

class ReadWaitRegistry {
    class Wait(val piece: Int, val startedAt: Long)

    val pendingReads: MutableCollection<Wait> = ConcurrentLinkedQueue()
    @Volatile var suspended: Boolean = false

    fun isSuspended(): Boolean = suspended
}
