/*
 * What a TorrentSession keeps of a stream when it stops: the pieces it may forget, the piece
 * requests still in flight for them, the lease it holds on the stop's storage, the optional exit
 * pieces and transfer, and the counts the stop log reports. TorrentSession.forgetStopPoint waits for
 * the requests to settle, forgets the pieces outside the active window, releases the lease and logs
 * the counts.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.FileLayout
import app.cache3.PieceRange
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import requests.RequestStatus

class StopPoint(
    val pieces: List<Int>,
    val requestBatch: RequestBatch,
    val lease: Lease,
    val exit: Exit?,
    val transfer: Transfer?,
    /** Elapsed-realtime milliseconds when the session closed. */
    val closedAt: Long,
    val protectedCount: Int,
    val partialInSet: Int,
    val partialOutside: Int,
    val partialAtClose: Int,
    val handed: Int,
) {
    /** One piece request of the stop and the ticket whose state tells how far it got. */
    class Request(val piece: Int, val ticket: Ticket)

    class Ticket(initial: RequestStatus = RequestStatus.Pending) {
        val state = MutableStateFlow(initial)
    }

    class RequestBatch(val requests: List<Request>) {
        /** Returns once no request of the batch is still Pending. */
        suspend fun awaitSettled() {
            for (request in requests) {
                request.ticket.state.first { it != RequestStatus.Pending }
            }
        }
    }

    /** The hold on the stop's storage; released once the forget is done, on every path. */
    fun interface Lease {
        fun release()
    }

    /** The pieces the stop leaves at its exit point. */
    class Exit(val pieces: List<Int>) {
        fun describe(layout: FileLayout): String =
            "pieces=${pieces.size} bytes=${pieces.size.toLong() * layout.pieceLengthBytes}"
    }

    /** A transfer of the stop's pieces into another file; pieceMap is the range it fills. */
    class Transfer(val pieceMap: PieceRange)
}
