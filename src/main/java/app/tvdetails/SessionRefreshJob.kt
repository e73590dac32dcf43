/*
 * Runs one of three TvDetailsViewModel flows as a two-argument suspend lambda. Kind picks the
 * source: 0 uses torrentFlow, 1 uses bufferState4, and any other value uses playbackEvents. Each
 * source is handed to flow.h.a with a PlayerBufferEntry built from stateHolder and the same
 * number. invoke makes a fresh copy through create and runs its first step, and label carries the
 * resume point between steps.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.tvdetails

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

class SessionRefreshJob(val viewModel: TvDetailsViewModel, val stateHolder: j0.z0_2, completion: Continuation<Any?>?, val kind: Int) :
    SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<*>, Any?> {

    var label: Int = 0

    /**
     * All three branches build the same fresh instance: it carries viewModel, stateHolder and kind
     * into the new completion, and label starts again at 0.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> = when (kind) {
        0 -> SessionRefreshJob(viewModel, stateHolder, completion as Continuation<Any?>, kind)
        1 -> SessionRefreshJob(viewModel, stateHolder, completion as Continuation<Any?>, kind)
        else -> SessionRefreshJob(viewModel, stateHolder, completion as Continuation<Any?>, kind)
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<*>): Any? {
        (create(p1, p2) as SessionRefreshJob).invokeSuspend(Result.success(Unit))
        return COROUTINE_SUSPENDED
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                result.getOrThrow()
                when (kind) {
                    0 -> {
                        val flow = viewModel.torrentFlow
                        val resume = PlayerBufferEntry(stateHolder, 0)
                        // label is set before the call, so a later resume lands in branch 1
                        // instead of repeating the call.
                        label = 1
                        flow.h.a(resume, this)
                    }

                    1 -> {
                        val flow = viewModel.bufferState4
                        val resume = PlayerBufferEntry(stateHolder, 1)
                        label = 1
                        flow.h.a(resume, this)
                    }

                    else -> {
                        val flow = viewModel.playbackEvents
                        val resume = PlayerBufferEntry(stateHolder, 2)
                        label = 1
                        flow.h.a(resume, this)
                    }
                }

                return suspended
            }

            // A resume rethrows any failure, and a normal resume still ends by throwing ca.t_2(0),
            // so this job never returns a value.
            1 -> {
                result.getOrThrow()
                throw KotlinNothingValueException()
            }

            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }
}
