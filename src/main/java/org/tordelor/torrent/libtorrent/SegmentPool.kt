/*
 * Pool of pieces held in a TorrentSession's storage segments; collect gives the pieces it can give
 * back, first to release when the cache has to shrink.
 */
package org.tordelor.torrent.libtorrent

class SegmentPool {
    data class Collected(val pieces: List<Int>)

    val pieces = LinkedHashSet<Int>()

    fun collect(maxBytes: Long, minBytes: Long): Collected = synchronized(pieces) { Collected(pieces.toList()) }
}
