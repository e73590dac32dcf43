/*
 * The pieces a read flight (ReadFlight.selection) has selected for reading. The session's start
 * plan asks whether a held head piece is included, and takes a snapshot to decide whether a
 * read-ahead plan is needed.
 */
package org.tordelor.torrent.libtorrent

class FlightSelection(private val pieces: Set<Int>) {
    data class Snapshot(val pieces: Set<Int>)

    fun includes(piece: Int): Boolean = piece in pieces

    fun snapshot(): Snapshot = Snapshot(pieces.toSet())
}
