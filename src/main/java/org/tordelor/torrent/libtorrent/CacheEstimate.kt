/*
 * One TorrentCache slot's figures, read together under the cache lock (buildEstimate): what its
 * stream asked for and where it started, what its reader still buffers, the usage of its owner,
 * of all leases and of the session owner, the session lease's shared and pending bytes, the debt
 * and the pool's held bytes. estimateAt gives the pool ceiling the slot needs to keep a given
 * number of bytes ahead of its reader; availableAt what it may still take in.
 */
package org.tordelor.torrent.libtorrent

internal class CacheEstimate(
    val requestedBytes: Long,
    val startOffset: Long,
    val readBytes: Long,
    val ownerUsage: Long,
    val liveBytes: Long,
    val sessionUsage: Long,
    val heldBytes: Long,
    val debtBytes: Long,
    val carriedDebt: Long,
    val poolBytes: Long,
    val pendingBytes: Long,
) {
    val startBytes: Long get() = startOffset

    /** Requested bytes no longer buffered are the ones the stream consumed. */
    val consumedBytes: Long get() = maxOf(requestedBytes - readBytes, 0L)

    /**
     * Other owners' usage, this owner counted at no less than [wanted] plus what its reader still
     * buffers, and the pending read reservation; the start offset already consumed is not held.
     */
    fun totalEstimate(wanted: Long, startOffset: Long, ownerUsage: Long, pendingBytes: Long): Long {
        val own = maxOf(ownerUsage, wanted + readBytes - minOf(startOffset, readBytes))
        return maxOf(0L, liveBytes - ownerUsage + own + pendingBytes + debtBytes + carriedDebt)
    }

    fun estimateAt(wanted: Long): Long = totalEstimate(wanted, startOffset, ownerUsage, pendingBytes)

    /** Bytes the slot may still take in before its reader buffers [wanted]. */
    fun availableAt(wanted: Long): Long = maxOf(wanted - readBytes - pendingBytes, 0L)
}
