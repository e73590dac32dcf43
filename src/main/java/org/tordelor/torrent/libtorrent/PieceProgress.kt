/*
 * Progress of the pieces of a session; TorrentSession takes one in its constructor and asks it
 * which pieces are finished when a seek plans what to restore and what to raise.
 */
package org.tordelor.torrent.libtorrent

interface PieceProgress {
    fun isFinished(piece: Int): Boolean
}
