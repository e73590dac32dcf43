/*
 * Clock of a session timeline; TorrentSession gives its timeline the Default one.
 */
package org.tordelor.torrent.libtorrent

interface TimelineClock : () -> Long {
    /** Reads the monotonic nanosecond clock, as a timeline does by default. */
    object Default : TimelineClock {
        override fun invoke(): Long = System.nanoTime()
    }
}
