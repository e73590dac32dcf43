/*
 * Pieces a TorrentSession released (forgot) and did not restore, in order.
 */
package org.tordelor.torrent.libtorrent

class ReleaseLog {
    val pieces = ArrayList<Int>()

    fun record(piece: Int) {
        synchronized(pieces) { pieces.add(piece) }
    }
}
