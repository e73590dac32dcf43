/*
 * Adapts a two-argument block into a one-shot continuation with no coroutine context of its own.
 * The block is invoked with j and with this object as its continuation, and h moves from 0 to 1 to
 * 2 so each stage runs once.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package i9

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

class b_2(
    completion: Continuation<Any?>,
    @JvmField val j: Continuation<Any?>,
    @JvmField val i: Function2<*, *, *>,
) : RestrictedContinuationImpl(completion) {
    @JvmField
    var h: Int = 0

    // The first resume runs the block with the receiver; the second hands back the block's result.
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (h) {
            0 -> {
                h = 1
                // A failed initial resume is rethrown here, so the block never starts.
                result.getOrThrow()
                return (i as Function2<Continuation<Any?>, Continuation<Any?>, Any?>).invoke(j, this)
            }
            1 -> {
                h = 2
                return result.getOrThrow()
            }
            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
