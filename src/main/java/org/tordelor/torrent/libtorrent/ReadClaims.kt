/*
 * The claims the stream's reads take on the pieces they wait for (TorrentInputStream): a claimed
 * piece sits in the session's readingPieces, which window releases skip, until the last claim on
 * it is released. prefetch hands the pieces after the read to the session's prioritizer, so they
 * come in while the current one is read.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.PieceRange

class ReadClaims(
    private val reading: MutableSet<Int>,
    private val prefetcher: (PieceRange) -> Unit,
) {
    /** One read's hold on [range] in [storage]. */
    class Claim(val storage: TorrentStorage, val range: PieceRange, val mode: AccessMode)

    /** How many claims hold each piece; guarded by itself. */
    private val holds = HashMap<Int, Int>()

    fun acquire(storage: TorrentStorage, range: PieceRange, mode: AccessMode): Claim {
        synchronized(holds) {
            for (piece in range.first..range.last) {
                holds[piece] = (holds[piece] ?: 0) + 1
                reading.add(piece)
            }
        }
        return Claim(storage, range, mode)
    }

    fun release(claim: Claim) {
        synchronized(holds) {
            for (piece in claim.range.first..claim.range.last) {
                val left = (holds[piece] ?: 0) - 1
                if (left > 0) {
                    holds[piece] = left
                } else {
                    holds.remove(piece)
                    reading.remove(piece)
                }
            }
        }
    }

    /** Asks for the pieces of [range] ahead of the read; null (the read is at the file's last piece) asks for nothing. */
    fun prefetch(storage: TorrentStorage, range: PieceRange?) {
        if (range != null) prefetcher(range)
    }
}
