/*
 * Tracks piece packs of a session: notes forgotten pieces, tells releasable bytes, selects packs
 * to release and names their files.
 * TorrentSession, the per-torrent stream session, uses it.
 */
package org.tordelor.torrent.libtorrent

interface PackTracker {
    /** The packs chosen for release, as their pieces. */
    class Selection(val pieces: List<Int>)

    fun noteForgotten(pieces: Collection<Int>)
    fun releasableBytes(): Long
    fun selectPacks(releaseBytes: Long, minPackBytes: Long): Selection
    fun filesOf(pieces: Collection<Int>): String

    /** The packs to release for [neededBytes], at most [pieceLimit] of their pieces (BackgroundRoomTask). */
    fun select(neededBytes: Long, pieceLimit: Int): Selection =
        Selection(selectPacks(neededBytes, 0L).pieces.take(pieceLimit))
}
