/*
 * What a stream session's prefetch job (PrefetchContinuation kind 3) was asked for: how long it
 * may wait for the file's tail pieces (an MP4 index at the end, Matroska cues) before it gives up.
 * awaitTailPieces raises the tail and waits for it within that time; running out fails the
 * prefetch as PrefetchBudgetExhausted.
 */
package org.tordelor.torrent.libtorrent

import app.cache3.PieceRange
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import media.PrefetchFailure
import streaming.PrefetchException

class PrefetchRequest(
    /** Longest wait for the tail pieces, in milliseconds. */
    val tailTimeoutMs: Long,
)

/** Raises [tail] and waits until every piece of it is complete, within the request's time. */
suspend fun TorrentSession.Companion.awaitTailPieces(session: TorrentSession, tail: PieceRange, request: PrefetchRequest) {
    try {
        withTimeout(request.tailTimeoutMs) { session.raiseRegionAndWait(tail) }
    } catch (e: TimeoutCancellationException) {
        throw PrefetchException(PrefetchFailure.PrefetchBudgetExhausted).also { it.initCause(e) }
    }
}
