/*
 * Owner coroutine of the segment bridges of TorrentSessions. Each bridge takes the next epoch,
 * incremented under this object's monitor.
 */
package org.tordelor.torrent.libtorrent

class TorrentCoroutine {
    var epochs: Int = 0
}
