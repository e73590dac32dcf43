/*
 * Finishes at most once. Either path hands any pendingPieces to onDrain, clearing the field before
 * the call, and then sets reason, which marks the guard as finished. runOnceAndFinish does all of
 * this under the lock after running its block. finish records whatever reason the caller passes.
 */
package org.tordelor.torrent.libtorrent

/**
 * Once-finisher: drains [pendingPieces] at most once and records why it finished.
 */
internal class CompletionGuard {
    val lock: Any = Any()
    @Volatile var reason: String? = null
        private set
    /**
     * Pieces handed to [onDrain] once when the guard finishes.
     */
    var pendingPieces: IntArray? = null
    var onDrain: ((IntArray) -> Unit)? = null
    val finished = kotlinx.coroutines.CompletableDeferred<Unit>()
    /** Completed once the guard's owner let go of it (SwitchLambda kind 2); ListenerNotifier joins it. */
    val signal: kotlinx.coroutines.CompletableDeferred<Unit> get() = finished

    /**
     * Runs [block] once under the lock, drains [pendingPieces], then finishes
     * with reason "finished". No-op if already finished.
     */
    fun runOnceAndFinish(block: () -> Unit) {
        synchronized(lock) {
            if (reason != null) return@synchronized
            // Failures in block are swallowed, so the drain and the reason still happen.
            runCatching { block() }
            pendingPieces?.let { verified ->
                pendingPieces = null
                runCatching { onDrain?.invoke(verified) }
            }
            reason = "finished"
        }
    }

    fun finish(reason: String) {
        synchronized(lock) {
            // Once any reason is set, later calls return without draining or overwriting it.
            if (this.reason != null) return
            // Drain before recording the reason.
            pendingPieces?.let { verified ->
                pendingPieces = null
                runCatching { onDrain?.invoke(verified) }
            }
            this.reason = reason
        }
    }
}
