/*
 * The receipts of a torrent's files opened under one ReceiptStore, by file index: each stream
 * session records its own file's receipt when it opens, and a session of another file of the same
 * torrent builds its overlap tracker from the receipts already here.
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.ConcurrentHashMap

class ReceiptCatalog {
    val receipts = ConcurrentHashMap<Int, FileReceipt>()

    /** A file opened again replaces its earlier receipt. */
    fun record(receipt: FileReceipt) {
        receipts[receipt.fileIndex] = receipt
    }
}

/** One opened file of the torrent and when it was opened (elapsed-realtime ms). */
class FileReceipt(val fileIndex: Int, val openedAtMs: Long)
