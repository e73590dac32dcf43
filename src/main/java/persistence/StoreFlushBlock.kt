/*
 * The flush the prefetch job's kind 6 runs on the playback store's dispatcher while it holds the
 * store's write mutex: the store's sessions are written to its file. It keeps the suspend-lambda
 * form its call site builds (a completion last).
 */
package persistence

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import playback.PlaybackStore

class StoreFlushBlock(
    val store: PlaybackStore,
    val completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        store.flush()
    }
}
