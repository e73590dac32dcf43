/*
 * The memory store of the engine; TorrentSession reserves the piece range of a MemoryShow for its
 * owner through the store's reservations.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.PieceRange

class MemoryStore(val reservations: Reservations) {
    /** Piece ranges reserved in memory, by owner. */
    class Reservations {
        private val byOwner = java.util.concurrent.ConcurrentHashMap<Int, PieceRange>()

        fun reserve(ownerId: Int, range: PieceRange) {
            byOwner[ownerId] = range
        }
    }
}
