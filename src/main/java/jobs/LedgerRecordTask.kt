/*
 * The task that records a ledger entry and its pieces in the ledger database; TorrentSession runs
 * it inside a LedgerTransaction. kind selects the R8-merged body.
 */
package jobs

import app.cache3.PackWatchRecord
import cache.PackLedgerState
import org.tordelor.torrent.libtorrent.LedgerDatabase
import org.tordelor.torrent.libtorrent.LedgerEntry
import org.tordelor.torrent.libtorrent.PackLedger

class LedgerRecordTask(val ledger: PackLedger, val entry: LedgerEntry?, val pieces: Set<Int>, val database: LedgerDatabase, val kind: Int) : () -> PackLedgerState {
    /**
     * The ledger with this record in: the entry's file gets a new watch record with the next
     * sequence number (a null entry keeps the records), and the pieces become the leftover set.
     */
    override fun invoke(): PackLedgerState {
        val current = database.state
        val record = entry ?: return PackLedgerState(current.records, pieces)
        val seq = (current.records.values.maxOfOrNull { it.seq } ?: 0L) + 1L
        val watch = PackWatchRecord(record.fileIndex, record.completed, record.exitPosition, record.headLast, seq)
        return PackLedgerState(current.records + (record.fileIndex to watch), pieces)
    }
}
