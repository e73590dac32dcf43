/*
 * The set of pieces the session has (written and verified). TorrentSession asks contains and adds
 * flushed pieces with addAll.
 */
package org.tordelor.torrent.libtorrent

class HaveSet {
    private val pieces = HashSet<Int>()

    @Synchronized
    fun contains(piece: Int): Boolean = piece in pieces

    /** Adds the pieces [fetch] returns and gives how many were new. */
    @Synchronized
    fun addAll(fetch: () -> Iterable<Int>): Int {
        var added = 0
        for (piece in fetch()) if (pieces.add(piece)) added++
        return added
    }
}
