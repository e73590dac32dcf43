/*
 * Quota of a piece-selection bridge: its bucket and how many bytes it has used of its limit.
 * TorrentSession asks its gate for a quota step before it tries the pool.
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.atomic.AtomicLong

class BridgeQuota(
    val bucket: String,
    private val used: AtomicLong,
    private val limit: Long,
) {
    val gate: QuotaGate = QuotaGate()

    fun usedBytes(): Long = used.get()

    fun limitBytes(): Long = limit
}
