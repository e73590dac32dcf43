/*
 * The ledger of the torrent cache a stream session's release pass reads and claims from: the
 * bytes a torrent folder holds, the measured cache total, the keys of the session's own files,
 * the tracked and pending files with their allowances, whether a claim is in flight, and claim,
 * which asks for room above the thresholds.
 */
package org.tordelor.torrent.cache

import app.cache3.Thresholds
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.Flow

interface CacheLedger {
    val totals: Totals

    val ownKeys: Set<String>

    val tracked: Map<Entry, Long>

    val pending: Map<Entry, Long>

    val claiming: AtomicBoolean

    fun fileBytes(infoHash: String, folder: String): Long

    // The bytes [entry] may hold, or null when it has no allowance.
    fun allowance(entry: Entry): Long?

    suspend fun claim(
        stage: String,
        physical: Long,
        thresholds: Thresholds,
        onDisk: Long,
        minPackBytes: Long,
        limit: Long,
    ): ClaimOutcome

    interface Totals {
        val measured: Flow<Long?>
    }

    data class Entry(val folder: String, val name: String)
}
