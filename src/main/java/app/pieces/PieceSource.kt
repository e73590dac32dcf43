/*
 * Something that can say which piece is being read now: the stream session answers with its
 * current read (TorrentSession.currentRead), and the session also holds the PieceSource it reads
 * pieces from.
 */
package app.pieces

import session.PieceRead

interface PieceSource {
    fun currentRead(): PieceRead

    /** Where the reads stand: the playhead's byte offset and the other readers' cursors (the playback snapshot, the cursors query). */
    fun preparationPositions(): app.torrent2.ReadPositions

    /** The pieces of the file still needed: wanted and not had yet. */
    fun neededPieces(): Set<Int>

    /** A count that moves whenever the needed pieces may have changed. */
    val updates: Long

    /** The next piece request the source's region tasks hand out, or null when none may go now. */
    fun nextRequest(): pieces.PieceRequest?
}
