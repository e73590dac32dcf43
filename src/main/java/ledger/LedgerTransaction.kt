/*
 * The transaction body that runs a LedgerRecordTask on the ledger database; TorrentSession passes
 * it to the database driver. kind selects the R8-merged body.
 */
package ledger

import jobs.LedgerRecordTask
import model.LedgerSnapshot
import org.tordelor.torrent.libtorrent.LedgerDatabase
import org.tordelor.torrent.libtorrent.PackLedger

class LedgerTransaction(val database: LedgerDatabase, val ledger: PackLedger, val task: LedgerRecordTask, val kind: Int) : () -> LedgerSnapshot? {
    /**
     * Writes the task's ledger to pack.ledger and keeps it as the database's state; the snapshot
     * gives each file's sequence. Null when the file could not be written (the state stays as it
     * was).
     */
    override fun invoke(): LedgerSnapshot? {
        val next = task.invoke()
        if (!PackLedger.writeLedger(database.directory, next)) return null
        database.state = next
        return LedgerSnapshot(next.records.mapValues { LedgerSnapshot.Record(it.value.seq) })
    }
}
