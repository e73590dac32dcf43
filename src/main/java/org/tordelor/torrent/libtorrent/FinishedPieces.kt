/*
 * Pieces a session knows as finished: completed by the engine, verified, or released from
 * storage. TorrentSession asks contains/isFinished in its priority pipeline and removes the
 * completed and verified marks when it forgets a piece.
 */
package org.tordelor.torrent.libtorrent

class FinishedPieces {
    val completed: MutableSet<Int> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    val verified: MutableSet<Int> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    val released: MutableSet<Int> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    fun contains(piece: Int): Boolean = isFinished(piece)

    fun isFinished(piece: Int): Boolean = completed.contains(piece) || verified.contains(piece)

    fun isReleased(piece: Int): Boolean = released.contains(piece)

    /** True when the piece was marked completed. */
    fun removeCompleted(piece: Int): Boolean = completed.remove(piece)

    /** True when the piece was marked verified. */
    fun removeVerified(piece: Int): Boolean = verified.remove(piece)
}
