/*
 * What the pack ledger sidecar (pack.ledger) holds for one torrent: the watch record of each
 * file of the pack, keyed by file index, and the leftover pieces that belong to no watched file.
 * PackLedger.writeLedger writes it out as text, records in seq order and leftover sorted.
 */
package cache

import app.cache3.PackWatchRecord

data class PackLedgerState(
    val records: Map<Int, PackWatchRecord>,
    val leftover: Set<Int>,
)
