/*
 * Runs a two-argument block as a continuation that carries an explicit coroutine context, which it
 * passes to its base. The block receives j and this object, and h tracks progress through the two
 * resumes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package i9

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

class c_2(
    completion: Continuation<Any?>,
    context: CoroutineContext,
    @JvmField val i: Function2<*, *, *>,
    @JvmField val j: Continuation<Any?>,
) : ContinuationImpl(completion, context) {
    /**
     * h is 0 before the block starts, 1 while the block's result is awaited, and 2 afterwards,
     * when any further resume throws.
     */
    @JvmField
    var h: Int = 0

    // The first resume runs the block with the receiver; the second hands back the block's result.
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (h) {
            0 -> {
                h = 1
                // Rethrows a failure handed to the first resume before invoking the block.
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
