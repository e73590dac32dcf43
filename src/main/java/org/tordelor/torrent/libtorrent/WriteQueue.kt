/*
 * Marker type for the write queue a TorrentSession keeps. Its uses there only store and pass it on.
 */
package org.tordelor.torrent.libtorrent

interface WriteQueue {
    /** Bytes queued for writing and not yet on disk (StatusPollCoroutine waits for none). */
    fun pendingBytes(): Long
}
