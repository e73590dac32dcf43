/*
 * Tracks the pieces that hold a deadline; resetPieceDeadline removes a piece from deadlines.
 */
package org.tordelor.torrent.libtorrent

class DeadlineTracker {
    val deadlines: MutableSet<Int> = java.util.concurrent.ConcurrentHashMap.newKeySet()
}
