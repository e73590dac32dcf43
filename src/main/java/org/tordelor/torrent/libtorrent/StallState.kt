/*
 * Stall flag of a TorrentSession; the status tick reads it while holding this object's monitor.
 */
package org.tordelor.torrent.libtorrent

class StallState {
    var stalled: Boolean = false
}
