/*
 * The space gate of a session: while the disk stays short of the reserve and the session's polls
 * have stalled, its space guard (TorrentSession.runSpaceGuard) sets blocked and applies it, which
 * pauses the torrent's handle; clearing it lets the handle run again. Callers change blocked and
 * call apply under the gate's monitor.
 */
package org.tordelor.torrent.libtorrent

class SpaceGate(private val onApply: (Boolean) -> Unit) {
    @Volatile var blocked: Boolean = false

    /** Hands the current blocked state to the session's handle. */
    fun apply() {
        onApply(blocked)
    }
}
