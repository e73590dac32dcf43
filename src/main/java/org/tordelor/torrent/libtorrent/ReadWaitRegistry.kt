/*
 * Reads of a TorrentSession waiting for pieces. The stall monitor scans pendingReads for reads
 * waiting two seconds or more; tracing stops while reads are suspended.
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.ConcurrentLinkedQueue
import session.PieceRead

class ReadWaitRegistry {
    /** A read waiting on [piece] since [startedAt]; the session's current read is the oldest. */
    class Wait(val piece: Int, val startedAt: Long) : PieceRead

    val pendingReads: MutableCollection<Wait> = ConcurrentLinkedQueue()
    @Volatile var suspended: Boolean = false

    fun isSuspended(): Boolean = suspended
}
