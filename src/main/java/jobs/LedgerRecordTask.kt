/*
 * The task that records a ledger entry and its pieces in the ledger database; TorrentSession runs
 * it inside a LedgerTransaction. kind selects the R8-merged body.
 */
package jobs

class LedgerRecordTask(val ledger: Any?, val entry: Any?, val pieces: Set<Int>, val database: Any?, val kind: Int)
