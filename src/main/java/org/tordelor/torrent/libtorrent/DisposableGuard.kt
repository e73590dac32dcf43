/*
 * Wraps a deferred result with a reference count and a closed flag, so that the completed value
 * reaches a disposer at most once.
 */
package org.tordelor.torrent.libtorrent

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi

@PublishedApi
internal class DisposableGuard<out T>(
    @JvmField val deferred: Deferred<T>,
) {
    private companion object {
        const val INITIAL = 1
        const val DISPOSING = -1
        const val IDLE = 0
    }

    val refs = AtomicInteger(INITIAL)
    @Volatile var closed = false

    // Отдаёт результат в dispose не более одного раза и только после завершения без отмены.
    @OptIn(ExperimentalCoroutinesApi::class)
    @PublishedApi
    internal fun disposeOnce(dispose: (T) -> Unit) {
        // refs starts at 1, so the swap succeeds only after holders bring it to 0. Winning the
        // swap sets refs to -1, so every later call fails. closed is read again after the swap.
        if (deferred.isCompleted && !deferred.isCancelled && !closed && refs.compareAndSet(IDLE, DISPOSING)
            && !closed
        ) dispose(deferred.getCompleted())
    }
}
