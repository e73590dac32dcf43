/*
 * Holds the pieces a TorrentSession wants (every piece whose new priority is not Ignore).
 */
package org.tordelor.torrent.libtorrent

class WantedPieceTracker {
    @Volatile var wanted: List<Int> = emptyList()

    fun update(pieces: List<Int>) {
        wanted = pieces
    }
}
