/*
 * Which pieces are available; TorrentSession drops pinned pieces that it has.
 */
package org.tordelor.torrent.libtorrent

interface PieceAvailability {
    fun has(piece: Int): Boolean
}
