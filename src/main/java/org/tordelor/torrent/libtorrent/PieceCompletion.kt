/*
 * Which pieces of the file are finished.
 * TorrentSession, the per-torrent stream session, uses it.
 */
package org.tordelor.torrent.libtorrent

interface PieceCompletion {
    fun isFinished(piece: Int): Boolean

    /** True when every one of [pieces] is finished. */
    fun allFinished(pieces: Iterable<Int>): Boolean = pieces.all { isFinished(it) }

    /** True when every piece of [range], both ends included, is finished (SuspendTask's last kind). */
    fun covers(range: app.cache3.PieceRange): Boolean = allFinished(range.first..range.last)

    /** True when the piece has been seen finished (TorrentResumeTask leaves such pieces out of home fill). */
    fun seenPiece(piece: Int): Boolean = isFinished(piece)
}
