/*
 * Forgets the pieces a stream session no longer keeps at a stop point, one by one through the
 * session's own forget. The walk stops at the first piece the session refuses (it was closed,
 * displaced or lost its handle meanwhile): that piece and the rest are kept. TorrentSession's
 * forgetStopPoint logs the outcome's sizes and what stopped the walk.
 */
package stoppoint

import org.tordelor.torrent.libtorrent.ForgetOutcome

fun forgetPieces(forget: (Int) -> Boolean, pieces: List<Int>): ForgetOutcome {
    val forgotten = ArrayList<Int>()
    for ((index, piece) in pieces.withIndex()) {
        if (!forget(piece)) {
            return ForgetOutcome(forgotten, pieces.subList(index, pieces.size).toList(), "piece $piece")
        }
        forgotten.add(piece)
    }
    return ForgetOutcome(forgotten, emptyList(), null)
}
