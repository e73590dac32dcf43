/*
 * The piece journal of a session, when it has one: the written pieces, in order, until frozen.
 * TorrentSession, the per-torrent stream session, uses it.
 */
package org.tordelor.torrent.libtorrent

class PieceJournal {
    /** A frozen journal collects no more written pieces. */
    @Volatile var frozen: Boolean = false
    val pieces = LinkedHashSet<Int>()
}
