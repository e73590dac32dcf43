/*
 * Holds the state tied to one opened receipt: piece bitmaps, directory, reader context and ledger
 * bindings. It also carries an optional snapshot result that callers can await, with false meaning
 * no snapshot was ordered.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.PackLedger
import java.io.File
import kotlinx.coroutines.Deferred
import app.storage2.ReaderContext
import app.pieces.PieceBitmaps

class ReceiptStore(
    val bitmaps: PieceBitmaps,
    val directory: File,
    val receipt: ReaderContext,
    val ledger: LedgerBinding,
    val atOpen: PackLedger,
) {
    var closed: Boolean = false

    // Результат заказанного снапшота; null — снапшот не заказан.
    @Volatile
    var snapshot: Deferred<Boolean>? = null

    /**
     * Ждёт результат снапшота, если он был заказан; иначе возвращает `false`.
     */
    suspend fun awaitSnapshot(): Boolean {
        val signal = snapshot ?: return false
        return signal.await()
    }

    // The ledger flush (CloseRetryHandler): [writer] writes the ledger [entries] into the
    // receipt's directory while [store] is still its current receipt; the flush in flight is
    // kept in [pendingFlush].
    val writer: LedgerWriter = LedgerWriter()
    val store: ReaderContext get() = receipt
    val entries: LedgerBinding get() = ledger
    @Volatile
    var pendingFlush: Deferred<Boolean>? = null

    // The receipts of the torrent's files opened under this store (TorrentSession's overlaps).
    val catalog: ReceiptCatalog = ReceiptCatalog()
}
