/*
 * Callers asking for the same InfoHash share one running load. Under the mutex a caller returns a
 * cached value, joins an active entry by raising its reference count, or starts a new async
 * preparation and records it in jobsByKey. Each caller awaits after the lock is released and drops
 * its reference when done.
 */
package org.tordelor.torrent.libtorrent

import org.libtorrent4j.Sha1Hash
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import streams.closeQuietly
import tasks.PrepareTask
import kotlinx.coroutines.ensureActive

class CoalescingLoader(
    val scope: CoroutineScope,
) {
    /**
     * Covers the cache check and the map update together, so two callers cannot both start a load
     * for one key.
     */
    val mutex: Mutex = Mutex()
    /**
     * Each entry stored here gets an EntryRemoval handler on its job's completion.
     */
    internal val jobsByKey: ConcurrentHashMap<Any, DisposableGuard<Any?>> = ConcurrentHashMap()

    suspend fun loadCoalesced(
        key: Sha1Hash,
        action: () -> Any?,
        request: PreparationCoroutine,
        cleanup: () -> Any?,
        dispose: DisposeCallback,
    ): Any? {
        val entry = this.mutex.withLock {
            val cached = action.invoke()
            if (cached != null) {
                checkThread()
                return cached
            }
            val existing = jobsByKey[key]
            if (existing != null && existing.deferred.isActive) {
                // Join the running load unless its entry was already released (-1).
                val jobState = existing.refs
                // For example, a count of 2 is swapped to 3. A lost race rereads the count, and a
                // -1 falls through to start a fresh load.
                var acquired = false
                do {
                    val current = jobState.get()
                    if (current == -1) break
                    acquired = jobState.compareAndSet(current, current + 1)
                } while (!acquired)
                if (acquired) {
                    checkThread()
                    return@withLock existing
                }
            }
            // If starting the job throws, this resource is closed here, because no completion
            // handler holds it yet.
            val closeable = cleanup.invoke() as AutoCloseable
            val deferred = try {
                checkThread()
                scope.async(EmptyCoroutineContext, block = PrepareTask(request, null, 3))
            } catch (e: Throwable) {
                closeQuietly(closeable)
                throw e
            }
            deferred.invokeOnCompletion(LambdaDispatcher(1, closeable) as (Throwable?) -> Unit)
            val created = DisposableGuard(deferred)
            jobsByKey[key] = created
            deferred.invokeOnCompletion { jobsByKey.remove(key, created); created.disposeOnce(dispose) }
            created
        }
        try {
            // The await runs outside the mutex, so a long load does not block other callers.
            val result = entry.deferred.await()
            entry.closed = true
            return result
        } finally {
            // The last holder of the entry hands it to the dispose callback.
            if (entry.refs.decrementAndGet() == 0) {
                entry.disposeOnce(dispose)
            }
        }
    }

    /**
     * A load is joined or started only while the loader's scope still runs: a cancelled scope
     * would never run or finish the shared load, so its callers get the cancellation at once.
     */
    private fun checkThread() {
        scope.ensureActive()
    }
}
