/*
 * The pack ledger's store: what pack.ledger in the pack's folder holds now (the watch record of
 * each file and the leftover pieces), and the driver TorrentSession.recordPackLedger runs its
 * LedgerTransaction through. A transaction runs under the monitor it is given (the ledger's
 * context), so two records of one pack never interleave.
 */
package org.tordelor.torrent.libtorrent

import cache.PackLedgerState
import java.io.File
import sql.TransactionDriver

class LedgerDatabase(val directory: File) {
    /** The ledger as last written; a transaction replaces it once its file is written. */
    @Volatile var state: PackLedgerState = PackLedgerState(emptyMap(), emptySet())

    val driver: TransactionDriver = object : TransactionDriver {
        override fun transaction(context: Any?, body: Any?): Any? =
            synchronized(context ?: this@LedgerDatabase) { (body as () -> Any?).invoke() }
    }
}
