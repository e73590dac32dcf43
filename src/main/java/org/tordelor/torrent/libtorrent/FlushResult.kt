/*
 * Outcome of waiting for pending writes: elapsed ms, bytes still pending, and how it ended
 * ("done", "failed", "stalled" or "gone"). TorrentSession.awaitFlush returns it.
 */
package org.tordelor.torrent.libtorrent

data class FlushResult(
    val elapsedMs: Long,
    val pendingBytes: Long,
    val status: String,
)
