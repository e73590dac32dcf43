/*
 * The store operation run when a playback session closes before anything played (the prefetch
 * job's kind 5, through PlaybackStore.runOperation): the session's summary is kept and, unless
 * [keepAttached], its source attachment is dropped, so a session that never played does not count
 * as a play of its source. It keeps the suspend-lambda form its call site builds (a completion
 * last).
 */
package playback

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class UnplayedSessionClosedBlock(
    val sessionId: String,
    val summary: SessionSummary,
    val store: PlaybackStore,
    val keepAttached: Boolean,
    val completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        store.unplayed[sessionId] = summary
        if (!keepAttached) store.pending.remove(sessionId)
    }
}
