/*
 * Runs a block under a pausable time budget (an ExpiringValue): the budget counts down by 250 ms
 * a tick only while its loader says the wait is not paused (lastUpdated moves on by the same
 * step), and once it is spent the block is cancelled with "бюджет исчерпан" and the result is
 * null; otherwise the block's own result comes back. The third argument is the continuation slot
 * of the compiled form; callers pass null. Callers: content3.SuspendCall kind 2 (a wait of the
 * budget's length) and the details screen's stall watch (StallWatchCoroutine).
 */
package org.tordelor.torrent.libtorrent

import app.torrent2.ExpiringValue
import app.torrent2.TorrentCancellationException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TorrentSessionCoroutine(
    private val block: suspend () -> Any?,
    private val budget: ExpiringValue,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val work = scope.async { block() }
        val watch = scope.launch {
            var left = budget.ttlNanos
            while (left > 0) {
                delay(250L)
                if (budget.loader.invoke() != true) {
                    left -= 250
                    budget.lastUpdated += 250L
                }
            }
            work.cancel(TorrentCancellationException("бюджет исчерпан"))
        }
        return try {
            work.await()
        } catch (e: TorrentCancellationException) {
            null
        } finally {
            watch.cancel()
        }
    }
}
