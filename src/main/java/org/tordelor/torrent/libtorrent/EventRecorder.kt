/*
 * Records session events (info hash, reason, time). recordEvent launches record in the
 * session scope with the time taken at the call.
 */
package org.tordelor.torrent.libtorrent

fun interface EventRecorder {
    suspend fun record(infoHash: String, reason: String, at: Long)
}
