/*
 * Paces disk writes of a session under a ceiling in bytes per second. The first unfinished
 * deadline after arming releases it; TorrentSession calls release under the pacer's monitor.
 */
package org.tordelor.torrent.libtorrent

class DiskPacer(
    val ceilingBps: Int,
) {
    var released: Boolean = false

    /** Callers hold this object's monitor. */
    fun release() {
        released = true
    }
}
