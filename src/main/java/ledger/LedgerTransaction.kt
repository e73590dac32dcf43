/*
 * The transaction body that runs a LedgerRecordTask on the ledger database; TorrentSession passes
 * it to the database driver. kind selects the R8-merged body.
 */
package ledger

class LedgerTransaction(val database: Any?, val ledger: Any?, val task: Any?, val kind: Int)
