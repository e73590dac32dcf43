/*
 * A storage read waiting to be confirmed (PieceTask kind 2): the slot a read of one file was
 * found in while the store had a reader attached, with the store generation and entry version it
 * was seen at and the ledger change the reader is asked to begin. The reservation goes through
 * only if, after the reader has begun, the store's generation and the slot's entry still match.
 */
package pending

import cache.ReadSlotStore
import org.tordelor.torrent.libtorrent.PieceChange
import storage.ReadKey

class ReadTicket(
    val reader: ReadSlotStore.Reader,
    val key: ReadKey,
    val generation: Long,
    val slot: Int,
    val change: PieceChange,
)
