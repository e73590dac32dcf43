/*
 * Ring of the last 64 transfer rate samples of a TorrentSession (field rateHistory), written by
 * onRateSample under its monitor: the time and the rate of each, by slot count % 64.
 */
package org.tordelor.torrent.libtorrent

class RateHistory {
    /** Samples written so far; the slot of the next one is count % 64. */
    var count: Long = 0L
    val times = LongArray(64)
    val values = LongArray(64)
}
