/*
 * Holds on pieces of a session; TorrentSession takes one in its constructor. holds maps each held
 * piece to what holds it; readers copy its keys under lock (recordPackLedger adds them to the
 * pieces it records).
 */
package org.tordelor.torrent.libtorrent

class PieceHolds {
    val lock = Any()
    val holds = LinkedHashMap<Int, Any>()
}
