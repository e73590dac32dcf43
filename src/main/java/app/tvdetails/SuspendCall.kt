/*
 * Wraps one suspend step chosen by an integer kind so callers can invoke it the same way. Kinds 0
 * and 2 run the block, 1 joins a holder's deferred, and any other awaits a deferred and returns
 * true.
 */
package app.tvdetails

import kotlinx.coroutines.Deferred

/**
 * One suspend step selected by [kind]: run a suspend block, join a holder's
 * deferred, or await a deferred and report true.
 */
class SuspendCall(private val kind: Int, private val target: Any) {
    constructor(block: suspend () -> Any?) : this(0, block)

    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke(): Any? = when (kind) {
        0 -> (target as suspend () -> Any?).invoke()
        1 -> (target as DeferredHolder).deferred.join()
        2 -> (target as suspend () -> Any?).invoke()
        else -> {
            (target as Deferred<*>).await()
            true
        }
    }
}
