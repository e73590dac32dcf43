/*
 * LibTorrentSession's table of on-disk piece verifications in flight (pieceVerifier): each
 * request waits, under its id, for the patched libtorrent's disk_piece_verified alert with its
 * handle and piece. When a torrent is removed, cancel answers every request of its handle with
 * false, so no reader waits for a verification that can no longer come.
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.CompletableDeferred
import org.libtorrent4j.TorrentHandle
import java.util.concurrent.ConcurrentHashMap

class DiskPieceVerifier {
    class Request(val handle: TorrentHandle, val pieceIndex: Int, val result: CompletableDeferred<Boolean>)

    val pending = ConcurrentHashMap<Long, Request>()

    @Synchronized
    fun cancel(handle: TorrentHandle) {
        val iterator = pending.values.iterator()
        while (iterator.hasNext()) {
            val request = iterator.next()
            if (request.handle == handle) {
                iterator.remove()
                request.result.complete(false)
            }
        }
    }
}
