/*
 * The one read_piece request the session may have out at a time. A reader sets pending and asks
 * libtorrent for the piece; LibTorrentSession finishes it from the read_piece alert (copying the
 * asked-for bytes out of the native buffer) or fails it when the torrent is removed. done is
 * flipped by whichever side finishes first, so a request finishes exactly once. It shares the
 * file-priorities gate of the session, as reads wait for the priorities to be applied.
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.CompletableDeferred
import org.libtorrent4j.TorrentHandle
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class PieceReader(val gate: FilePriorityGate) {
    val pending = AtomicReference<Request?>(null)

    /** Clears [request] from pending and completes it with its bytes, or with [error]. */
    fun finish(request: Request, error: IOException?) {
        pending.compareAndSet(request, null)
        val data = request.data
        if (error != null || data == null) {
            request.result.completeExceptionally(error ?: IOException("read_piece: пустой ответ"))
        } else {
            request.result.complete(data)
        }
    }

    class Request(
        val handle: TorrentHandle,
        val piece: Int,
        val offset: Int,
        val length: Int,
    ) {
        val done = AtomicBoolean(false)
        @Volatile var abandoned = false
        var data: ByteArray? = null
        val result = CompletableDeferred<ByteArray>()
    }
}
