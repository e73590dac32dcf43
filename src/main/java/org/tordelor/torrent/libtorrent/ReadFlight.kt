/*
 * A read in flight in a TorrentSession (single or trailing): the selection it reads and its pieces,
 * which the plan skips while the flight runs.
 */
package org.tordelor.torrent.libtorrent

class ReadFlight(
    val selection: FlightSelection,
    val pieces: Set<Int>,
)
