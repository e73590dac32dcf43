/*
 * Gate of a TorrentSession's resume (field resumeGate): resumeIfPaused records the resume under its lock.
 */
package org.tordelor.torrent.libtorrent

class ResumeGate {
    val lock = Any()

    /** Set under [lock] once the paused handle was resumed. */
    var resumed: Boolean = false
}
