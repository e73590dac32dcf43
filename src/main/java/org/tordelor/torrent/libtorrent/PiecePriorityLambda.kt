/*
 * Coroutine body that reads every piece priority from the session's native torrent handle into an
 * IntArray and then checks the telemetry sink, but only when the session has a block listener.
 * create copies the captured session, piece and timeMs into a fresh instance. invoke runs that
 * copy's body at once with Unit and always returns Unit.
 */
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")
package org.tordelor.torrent.libtorrent

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope
import org.libtorrent4j.swig.torrent_handle
import kotlin.getOrThrow
import telemetry.Telemetry
import org.tordelor.common.platform.Platform

class PiecePriorityLambda(
    val session: TorrentSession,
    val piece: String,
    val timeMs: Long,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        PiecePriorityLambda(session, piece, timeMs, completion as Continuation<Any?>?) as Continuation<Unit>

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        (create(p1, p2) as PiecePriorityLambda).invokeSuspend(Result.success(Unit))
        return Unit
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        if (session.tracer != null) {
            Platform.current().nanoTime()
            // Null when the native priority query fails.
            val priorities: IntArray? = runCatching {
                // An exception from the handle cast or from any native call is caught by
                // runCatching, so the whole result becomes null rather than a partly filled array.
                val vector = (session.handle.swig() as torrent_handle).get_piece_priorities_ex()
                val size = vector.size
                val values = IntArray(size)
                for (index in 0 until size) {
                    // Each native entry is narrowed with toInt into the slot with the same index.
                    // A vector of size 0 gives an empty array, not null.
                    values[index] = vector.get(index).toInt()
                }
                // Frees the native vector only after every element has been copied into the Kotlin
                // array, which stays usable afterwards.
                vector.delete()
                values
            }.getOrNull()
            Platform.current().nanoTime()
            val eventName = "torrent." + "priorityObserved"
            // An installed sink cannot take this event and fails the cast.
            if (Telemetry.sink.get() != null) {
                throw ClassCastException()
            }
        }
        return Unit
    }
}
