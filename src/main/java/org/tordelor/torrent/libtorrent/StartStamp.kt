/*
 * Holds the wall-clock ms at which a TorrentSession was created; the session sets it at
 * construction.
 */
package org.tordelor.torrent.libtorrent

class StartStamp {
    var at: Long = 0L
}
