/*
 * The downloads screen's delete runs this in the torrent cache's scope (ViewerActionRef kind 11,
 * built as kind 10): it clears the cached torrents of the given info hashes through clearCache and
 * returns the ClearResult it records, which AwaitDeletionCoroutine then waits for. When the
 * background work cannot be stopped clearCache records nothing, so the result stays NotConfirmed.
 */
package org.tordelor.torrent.libtorrent

import app.cache2.AppContext
import app.cache2.ClearResult
import app.cache2.clearCache
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal class CacheCoroutine(
    private val cache: AppContext,
    private val infoHashes: Set<String?>,
    completion: Continuation<*>?,
    kind: Int,
) : suspend (CoroutineScope) -> ClearResult {
    override suspend fun invoke(scope: CoroutineScope): ClearResult {
        val result = Ref.ObjectRef<ClearResult>()
        result.element = ClearResult.NotConfirmed
        // clearCache lowers the flag again on every exit.
        synchronized(cache.clearState.lock) {
            cache.clearState.clearing = true
        }
        // A download without an info hash has no cached torrent to clear.
        clearCache(cache, infoHashes.filterNotNullTo(HashSet()), result)
        return result.element
    }
}
