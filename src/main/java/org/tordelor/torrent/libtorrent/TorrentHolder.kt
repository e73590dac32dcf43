/*
 * Holds the torrents of the native session the stream readers work on: how many readers each
 * torrent has open and how many bytes they still wait for (readers), and the asynchronous close
 * of a torrent (closeAsync) that CloseRetryHandler retries once no reader needs it any more.
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import nb.LogLevel
import org.libtorrent4j.SessionManager
import org.libtorrent4j.TorrentHandle
import org.tordelor.common.platform.Platform

class TorrentHolder(val manager: SessionManager, val scope: CoroutineScope) {
    val readers = ReaderTally()

    /** Removes the torrent from the native session off the caller's thread; false when its handle is gone. */
    fun closeAsync(handle: TorrentHandle, reason: String): Deferred<Boolean> =
        scope.async {
            if (!handle.isValid()) return@async false
            Platform.current().log(LogLevel.Info, "TorrentHolder", "close $reason: ${handle.infoHash()}", null)
            manager.remove(handle)
            readers.forget(handle)
            true
        }
}

/** Open readers and the bytes they still wait for, by torrent (its info hash). */
class ReaderTally {
    private val open = ConcurrentHashMap<String, Int>()
    private val pending = ConcurrentHashMap<String, Long>()

    private fun keyOf(handle: TorrentHandle): String = handle.infoHash().toString()

    fun opened(handle: TorrentHandle) {
        open.merge(keyOf(handle), 1, Int::plus)
    }

    fun closed(handle: TorrentHandle) {
        open.computeIfPresent(keyOf(handle)) { _, n -> if (n > 1) n - 1 else null }
    }

    /** [bytes] more (or, negative, fewer) bytes are waited for on [handle]. */
    fun addPending(handle: TorrentHandle, bytes: Long) {
        pending.compute(keyOf(handle)) { _, n -> ((n ?: 0L) + bytes).takeIf { it > 0L } }
    }

    fun openReaders(handle: TorrentHandle): Int = open[keyOf(handle)] ?: 0

    fun pendingBytes(handle: TorrentHandle): Long = pending[keyOf(handle)] ?: 0L

    fun forget(handle: TorrentHandle) {
        open.remove(keyOf(handle))
        pending.remove(keyOf(handle))
    }
}
