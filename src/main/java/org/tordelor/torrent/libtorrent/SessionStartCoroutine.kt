/*
 * Suspends on one of three TorrentStateStore waits picked by variant: the first storageChannel
 * value passing the FlowPredicate, completion of stateChannel (then returns true), or completion
 * of retryCounter, whose join result is returned.
 */
package org.tordelor.torrent.libtorrent

import coroutine.FlowPredicate
import app.coroutine.FlowUtils
import kotlinx.coroutines.CoroutineScope

class SessionStartCoroutine(
    val subject: TorrentStateStore,
    val variant: Int,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        return when (variant) {
            0 -> FlowUtils.first(subject.storageChannel, FlowPredicate(2, 1, null))
            1 -> {
                subject.stateChannel.join()
                true
            }
            else -> subject.retryCounter.join()
        }
    }
}
