/*
 * Wraps a wait on a flow as a coroutine body that returns true. create builds a fresh instance for
 * each start, invoke runs it at once, and invokeSuspend drives two states. Both kind values build
 * identical instances and follow the same path.
 */
package org.tordelor.torrent.libtorrent

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

private class AwaitContinuation(
    private val flow: kotlinx.coroutines.Deferred<Boolean>,
    completion: Continuation<Any?>?,
    private val kind: Int,
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Boolean>, Any?> {
    private var label = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (kind) {
            0 -> AwaitContinuation(flow, completion as Continuation<Any?>, 0)
            else -> AwaitContinuation(flow, completion as Continuation<Any?>, 1)
        }
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Boolean>): Any? {
        return when (kind) {
            0 -> (create(p1, p2) as AwaitContinuation).invokeSuspend(Result.success(Unit))
            else -> (create(p1, p2) as AwaitContinuation).invokeSuspend(Result.success(Unit))
        }
    }

    /**
     * Label 0 rethrows a failed start, moves to label 1 and calls p on the flow cast to ca.p_2. If
     * that call suspends, COROUTINE_SUSPENDED is returned, and the later resume lands in label 1,
     * which rethrows any failure. Either path ends by returning true, and any other label throws.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                result.getOrThrow()
                label = 1
                if ((flow as kotlinx.coroutines.CompletableDeferred<Boolean>).p(this) === suspended) {
                    return suspended
                }
            }
            1 -> result.getOrThrow()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return true
    }
}
