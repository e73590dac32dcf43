/*
 * The torrent behind a TorrentCache slot: key is the same for every slot of one torrent, weight
 * is the bytes one piece costs in the pool, stateProvider gives the pieces the torrent has now,
 * and info marks the pieces of the slot's file.
 */
package transfer

import org.tordelor.torrent.libtorrent.PieceBitfield
import org.tordelor.torrent.libtorrent.PieceSet

class TransferHandle(
    val key: Any,
    val weight: Long,
    val stateProvider: () -> PieceSet,
    val info: PieceBitfield,
)
