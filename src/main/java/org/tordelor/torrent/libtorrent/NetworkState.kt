/*
 * Whether a stream session's torrent is active on the network and since when. TorrentSession
 * records each activity change (onStateChanged) with the platform's wall-clock time.
 */
package org.tordelor.torrent.libtorrent

class NetworkState {
    @Volatile var active: Boolean = false
        private set

    /** Wall-clock milliseconds of the last change; 0 before the first. */
    @Volatile var changedAt: Long = 0L
        private set

    fun update(now: Long, active: Boolean) {
        synchronized(this) {
            if (this.active != active || changedAt == 0L) {
                this.active = active
                changedAt = now
            }
        }
    }
}
