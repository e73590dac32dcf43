/*
 * The session's queue of pieces being worked on (TorrentSession.pieceQueue). A piece is either
 * waiting or active; PieceTask reads a piece's status and then resets it to waiting, removes it
 * from the waiting pieces, or finishes an active one. The session only reports a piece completed
 * while the queue still holds it (contains), so a piece dropped meanwhile is not reported.
 * Callers guard it with TorrentSession.queueLock / completionLock.
 */
package org.tordelor.torrent.libtorrent

class PieceWorkQueue {
    private val waiting = LinkedHashSet<Int>()
    private val active = HashSet<Int>()

    /** Whether [piece] is being worked on. */
    fun isActive(piece: Int): Boolean = piece in active

    /** Puts [piece] back among the waiting pieces, no longer active. */
    fun reset(piece: Int) {
        active.remove(piece)
        waiting.add(piece)
    }

    /** Drops [piece] from the waiting pieces; true when it was waiting. */
    fun remove(piece: Int): Boolean = waiting.remove(piece)

    /** Ends the work on an active [piece]; true when it was active. */
    fun finish(piece: Int): Boolean = active.remove(piece)

    /** Whether the queue holds [piece], waiting or active. */
    fun contains(piece: Int): Boolean = piece in waiting || piece in active
}
