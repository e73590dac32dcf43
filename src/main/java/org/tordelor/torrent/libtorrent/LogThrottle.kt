/*
 * Throttles a log line of a session; TorrentSession keeps one as `logThrottle`. It remembers the
 * key of the last line logged and the highest value logged under it: logThrottled logs again
 * only for a new key or a larger value.
 */
package org.tordelor.torrent.libtorrent

class LogThrottle {
    var lastKey: String? = null
    var lastValue: Long = 0L
}
