/*
 * What TorrentFunctionRef case 13 reports after it was asked to forget one piece from the memory
 * pool: the pool's result code (3 when the session refused before asking the pool: the piece is
 * still wanted, rate-limited, outside the in-memory status, protected, burning or pinned) and
 * whether the pool's forget mode released the piece's memory (modes 1 and 4).
 */
package org.tordelor.torrent.libtorrent

class PieceForget(
    val code: Int,
    val released: Boolean,
)
