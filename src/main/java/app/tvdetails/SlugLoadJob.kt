/*
 * Wraps one episode lookup as a suspend lambda that takes only its continuation. It passes the ids
 * of item and ref to a TvDetailsViewModel call chosen by kind: fetchJob2 for 0,
 * fetchEpisodeCandidates for any other value. It returns that call's result. Each call to invoke
 * runs on a fresh copy made by create, so repeated invocations do not share label state.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.tvdetails

import app.anime.Episode
import app.anime.MediaItem
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

class SlugLoadJob(val viewModel: TvDetailsViewModel, val item: MediaItem, val ref: Episode, completion: Continuation<Any?>?, val kind: Int) :
    SuspendLambda(1, completion), Function1<Continuation<*>, Any?> {

    var label: Int = 0

    /**
     * Both branches are identical: the fresh copy keeps viewModel, item, ref and kind, and starts
     * at label 0.
     */
    override fun create(completion: Continuation<*>): Continuation<Unit> = when (kind) {
        0 -> SlugLoadJob(viewModel, item, ref, completion as Continuation<Any?>, kind)
        else -> SlugLoadJob(viewModel, item, ref, completion as Continuation<Any?>, kind)
    }

    override fun invoke(completion: Continuation<*>): Any? =
        (create(completion) as SlugLoadJob).invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (kind) {
            0 -> {
                val suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val showAlias = item.id
                        val num = ref.id
                        // label is set first, so a fetch that suspends resumes into branch 1. A
                        // fetch that finishes at once has its value returned straight away.
                        label = 1
                        val out = viewModel.fetchJob2(showAlias, num, this)
                        if (out == suspended) return suspended else return out
                    }

                    1 -> {
                        // On resume, the fetch's value is returned, or its failure is rethrown.
                        return result.getOrThrow()
                    }

                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }

            else -> {
                val suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val showAlias = item.id
                        val num = ref.id
                        label = 1
                        val out = viewModel.fetchEpisodeCandidates(showAlias, num, this)
                        if (out == suspended) return suspended else return out
                    }

                    1 -> {
                        return result.getOrThrow()
                    }

                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
        }
    }
}
