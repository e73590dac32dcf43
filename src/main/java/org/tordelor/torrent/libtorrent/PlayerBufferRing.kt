/*
 * Ring of the last 64 player buffer samples a TorrentSession receives: the time of each sample and
 * how many milliseconds the player had buffered then. count grows without bound and is indexed
 * modulo 64; callers read it under the ring's monitor.
 */
package org.tordelor.torrent.libtorrent

class PlayerBufferRing {
    var count: Long = 0L
    val timestamps = LongArray(64)
    val bufferedMs = LongArray(64)

    fun add(timestampNanos: Long, buffered: Long) {
        synchronized(this) {
            val i = (count % 64).toInt()
            timestamps[i] = timestampNanos
            bufferedMs[i] = buffered
            count++
        }
    }
}
