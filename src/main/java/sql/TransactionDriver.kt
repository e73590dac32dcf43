/*
 * The ledger database's driver seen as something that runs a body inside one transaction and
 * returns what the body gave. TorrentSession.recordPackLedger casts the database's driver to it
 * and runs a LedgerTransaction on the ledger's context.
 */
package sql

interface TransactionDriver {
    fun transaction(context: Any?, body: Any?): Any?
}
