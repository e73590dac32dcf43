/*
 * Suspends on one of three TorrentStateStore waits picked by variant: the first retryCounter
 * value passing the FlowPredicate, completion of stateChannel (then returns true), or completion
 * of storageChannel, whose result is returned.
 */
package org.tordelor.torrent.libtorrent

import coroutine.FlowPredicate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.CoroutineScope

internal class SessionStartCoroutine(
    val subject: TorrentStateStore,
    val variant: Int,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        return when (variant) {
            0 -> subject.retryCounter.first(FlowPredicate(2, 1, null))
            1 -> {
                subject.stateChannel.join()
                true
            }
            else -> subject.storageChannel.await()
        }
    }
}
