/*
 * Throttles the stream health log line: TorrentSession asks it on every status tick and logs only
 * when it says so.
 */
package org.tordelor.torrent.libtorrent

class HealthLogThrottle {
    private var lastHealth: Any? = null
    private var logged = false

    /** True the first time and whenever the health differs from the last one seen. */
    @Synchronized
    fun shouldLog(health: Any?, payload: Any?): Boolean {
        val changed = !logged || health != lastHealth
        lastHealth = health
        logged = true
        return changed
    }
}
