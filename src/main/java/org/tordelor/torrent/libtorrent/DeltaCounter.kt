/*
 * Turns a running counter into the change since the previous call. TorrentSession keeps one for
 * the read-back and one for the written disk counters.
 */
package org.tordelor.torrent.libtorrent

class DeltaCounter {
    private var last: Long = -1L

    /** The first call only sets the baseline and returns 0; an unknown value gives null. */
    @Synchronized
    fun delta(value: Long?): Long? {
        if (value == null) return null
        val previous = last
        last = value
        return if (previous < 0L) 0L else value - previous
    }
}
