/*
 * Predicate for Flow.first over a counter flow: a value passes once it has reached the threshold
 * given at construction. SessionStartCoroutine uses it with threshold 1 on TorrentStateStore's
 * storage-move counter, so the wait ends at the first move.
 */
package coroutine

import kotlin.coroutines.Continuation

class FlowPredicate(
    arity: Int,
    private val threshold: Int,
    completion: Continuation<*>?,
) : suspend (Int) -> Boolean {
    override suspend fun invoke(value: Int): Boolean = value >= threshold
}
