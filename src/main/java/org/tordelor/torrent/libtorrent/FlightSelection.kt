/*
 * The pieces a read flight (ReadFlight.selection) has selected for reading. The session's start
 * plan asks whether a held head piece is included, and takes a snapshot to decide whether a
 * read-ahead plan is needed; the snapshot is a copy, so it stays fixed while the selection changes.
 */
package org.tordelor.torrent.libtorrent

class FlightSelection(pieces: Set<Int>) {
    data class Snapshot(val pieces: Set<Int>)

    private val lock = Any()
    private var current: Set<Int> = pieces

    fun includes(piece: Int): Boolean = synchronized(lock) { piece in current }

    fun snapshot(): Snapshot = synchronized(lock) { Snapshot(current.toSet()) }

    /** Replaces the selected pieces. */
    fun select(pieces: Set<Int>) {
        synchronized(lock) { current = pieces.toSet() }
    }
}
