/*
 * Limits punch advances of a session. TorrentSession only reports how many advances are still
 * pending when it logs a revoked advance.
 */
package org.tordelor.torrent.libtorrent

class AdvanceLimiter {
    @Volatile
    var pendingCount: Int = 0

    fun pending(): Int = pendingCount
}
