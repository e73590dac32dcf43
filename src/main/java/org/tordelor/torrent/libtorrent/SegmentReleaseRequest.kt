/*
 * One segment release asked of the engine: the token it was sent with (its id in
 * SegmentTracker.pending) and the engine's Answer, which the segment_released alert for that
 * token completes. TorrentSession.releaseSegment awaits it with a timeout and removes it from the
 * pending table afterwards.
 */
package org.tordelor.torrent.libtorrent

import kotlinx.coroutines.CompletableDeferred

internal class SegmentReleaseRequest(val id: Long) {
    val answer = CompletableDeferred<Answer>()

    /** Suspends until the engine has answered this release. */
    suspend fun await(): Answer = answer.await()
}
