/*
 * Told when a session's stream buffer is drained. TorrentSession calls onDrained with its
 * buffer key when the last reader has gone.
 */
package org.tordelor.torrent.libtorrent

fun interface BufferListener {
    fun onDrained(key: BufferKey, cause: Throwable?)
}
