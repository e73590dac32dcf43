/*
 * The block the prefetch job's kind 0 runs on the coordinator's dispatcher: it makes the stream's
 * piece target the coordinator's running one and returns it. It keeps the suspend-lambda form the
 * call site builds (the captured coordinator, request and target, a completion and the block's
 * kind); kind 0, starting the stream, is the only kind recorded.
 */
package org.tordelor.torrent.libtorrent

import app.tvdetails.StreamRequest
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class StartStreamBlock(
    val coordinator: PlaybackCoordinator,
    val request: StreamRequest,
    val target: StreamTarget,
    val completion: Continuation<*>?,
    val kind: Int,
) : suspend (CoroutineScope) -> StreamTarget {
    override suspend fun invoke(scope: CoroutineScope): StreamTarget = coordinator.start(request, target)
}
