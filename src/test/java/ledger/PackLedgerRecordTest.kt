/*
 * Runs recordPackLedger's transaction directly: record wraps an entry and its pieces in a
 * LedgerRecordTask, runs it as a LedgerTransaction through the database's TransactionDriver, and
 * gets a LedgerSnapshot back, or null when the ledger cannot be written. The tests check sequence
 * numbers, the pack.ledger text, how leftover pieces are replaced and that a failed write leaves
 * the state unchanged.
 */
package ledger

import java.io.File
import java.nio.file.Files
import jobs.LedgerRecordTask
import model.LedgerSnapshot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.tordelor.torrent.libtorrent.LedgerDatabase
import org.tordelor.torrent.libtorrent.LedgerEntry
import org.tordelor.torrent.libtorrent.PackLedger
import sql.TransactionDriver

/** recordPackLedger's transaction: an entry and its pieces go into pack.ledger with the next sequence. */
class PackLedgerRecordTest {
    /**
     * ledger.database must be set first, and the cast fails unless its driver is a
     * TransactionDriver.
     */
    private fun record(ledger: PackLedger, entry: LedgerEntry?, pieces: Set<Int>): LedgerSnapshot? {
        // The way TorrentSession.recordPackLedger runs it.
        val database = ledger.database
        val task = LedgerRecordTask(ledger, entry, pieces, database, 2)
        return (database.driver as TransactionDriver)
            .transaction(ledger.context, LedgerTransaction(database, ledger, task, 15)) as LedgerSnapshot?
    }

    @Test
    fun eachFileGetsTheNextSequenceAndTheLedgerFileIsRewritten() {
        val dir = Files.createTempDirectory("pack").toFile()
        val ledger = PackLedger().also { it.database = LedgerDatabase(dir) }
        assertEquals(1L, record(ledger, LedgerEntry(2, 7, 5000L, true), setOf(3, 1))!!.records[2]!!.sequence)
        val second = record(ledger, LedgerEntry(4, 9, 0L, false), setOf(5))!!
        assertEquals(2L, second.records[4]!!.sequence)
        assertEquals(1L, second.records[2]!!.sequence)
        // Each file line shows the id, 1 or 0 for the flag, the bytes, the second field and the
        // sequence; leftover holds only the last call's pieces, 5, because {3, 1} was replaced.
        assertEquals(
            "v1\nfile 2 1 5000 7 1\nfile 4 0 0 9 2\nleftover 5\nend\n",
            File(dir, "pack.ledger").readText(),
        )
    }

    @Test
    fun withoutAnEntryOnlyThePiecesChange() {
        val dir = Files.createTempDirectory("pack").toFile()
        val ledger = PackLedger().also { it.database = LedgerDatabase(dir) }
        record(ledger, LedgerEntry(0, 3, 100L, false), emptySet())
        val snapshot = record(ledger, null, setOf(8, 6))!!
        // A null entry adds no record, so only file 0 stays, while leftover becomes the new
        // pieces.
        assertEquals(setOf(0), snapshot.records.keys)
        assertEquals(setOf(6, 8), ledger.database.state.leftover)
    }

    @Test
    fun aLedgerThatCannotBeWrittenGivesNoSnapshotAndKeepsItsState() {
        val notADir = File.createTempFile("pack", ".file")
        val ledger = PackLedger().also { it.database = LedgerDatabase(notADir) }
        assertNull(record(ledger, LedgerEntry(1, 2, 3L, true), setOf(4)))
        assertEquals(emptyMap<Int, Any>(), ledger.database.state.records)
    }
}
