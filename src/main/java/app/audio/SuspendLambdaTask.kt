/*
 * Implements two coroutine bodies as one resumable state machine: label records how far a body
 * got, and each entry first passes result to ab.l_2.D. Type 0 waits on owner.channel and returns
 * what it yields; type 1 waits on the preload allowance or the listeners and then returns true.
 */
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")
package app.audio

import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.throwOnFailure

// Two suspend lambdas share this class; [type] selects which one runs.
class SuspendLambdaTask(
    private val owner: PreloadSession?,
    completion: kotlin.coroutines.Continuation<*>?,
    private val type: Int,
) : kotlin.coroutines.jvm.internal.SuspendLambda(2, completion as kotlin.coroutines.Continuation<Any?>?), Function2<Any?, Any?, Any?> {
    private var label = 0

    /**
     * Every start gets a new instance with label 0, so one run's state never leaks into another.
     */
    override fun create(value: Any?, completion: kotlin.coroutines.Continuation<*>): kotlin.coroutines.Continuation<Unit> =
        when (type) {
            0 -> SuspendLambdaTask(owner, completion, 0)
            else -> SuspendLambdaTask(owner, completion, 1)
        }

    override fun invoke(scope: Any?, continuation: Any?): Any? =
        (create(scope as kotlinx.coroutines.CoroutineScope, continuation as kotlin.coroutines.Continuation<*>) as SuspendLambdaTask).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (type) {
            0 -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        label = 1
                        // owner must be non-null here or this throws NullPointerException; label
                        // is set first so that a resume lands in branch 1.
                        val request = owner!!.channel::receive.startCoroutineUninterceptedOrReturn(this)
                        if (request === kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED) return request
                        return request
                    }
                    1 -> {
                        result.throwOnFailure()
                        return result.getOrThrow()
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            else -> {
                when (label) {
                    0 -> {
                        result.throwOnFailure()
                        // With no owner there is nothing to wait for, so this falls straight
                        // through to true.
                        if (owner != null) {
                            label = 1
                            val allowance = owner.preloadAllowance
                            val waitResult =
                                if (allowance != null) {
                                    val value = allowance.completion::await.startCoroutineUninterceptedOrReturn(this)
                                    if (value === kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED) value else Unit
                                } else {
                                    val value = owner.listeners::await.startCoroutineUninterceptedOrReturn(this)
                                    if (value === kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED) value else Unit
                                }
                            // Only the suspension marker leaves early; an immediate value goes on
                            // to true, as does a later resume through branch 1.
                            if (waitResult === kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED) return waitResult
                        }
                    }
                    1 -> result.throwOnFailure()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return true
            }
        }
    }
}
