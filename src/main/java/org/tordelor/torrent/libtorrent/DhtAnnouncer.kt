/*
 * Decides when a session forces a DHT announce and counts the announces it asked for. It asks
 * for one when the last announce is older than the interval and the torrent is not checking.
 */
package org.tordelor.torrent.libtorrent

class DhtAnnouncer(
    val intervalMs: Long,
) {
    private var count: Int = 0

    @Synchronized
    fun shouldForceAnnounce(now: Long, lastAnnounceMs: Long, checking: Boolean, readiness: DhtReadiness): Boolean {
        if (checking || now - lastAnnounceMs < intervalMs) return false
        count += 1
        return true
    }

    @Synchronized
    fun announceCount(): Int = count
}
