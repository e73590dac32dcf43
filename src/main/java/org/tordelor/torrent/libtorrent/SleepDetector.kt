/*
 * Tells a TorrentSession's status tick whether the device slept since the last tick, from the
 * wall-clock and elapsed-realtime ms; the tick logs the slept ms when it gets a value.
 */
package org.tordelor.torrent.libtorrent

interface SleepDetector {
    fun detect(wallMs: Long, elapsedMs: Long): Long?
}
