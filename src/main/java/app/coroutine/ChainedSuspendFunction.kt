/*
 * Adapts a stored upstream and a stored argument into a single suspend source. invokeSuspend reads
 * flag and casts delegate and argument to the types that branch expects. It then either wraps the
 * downstream collector before calling the upstream, or hands an array of upstreams with a
 * combining transform to ProgressRepository.race. Nothing runs until invokeSuspend is called, and
 * a flag paired with the wrong delegate or argument type fails there with a ClassCastException.
 */
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")
package app.coroutine

import app.flow.CollectionAbortedException
import app.flow.FetchFunction
import app.content3.ProgressRepository
import app.lambdas.CombineTransform
import app.progress.ProgressTracker
import app.request.RequestHandler
import app.streams.ContinuationSource
import app.settings.StateFilter
import app.sync.SyncContinuation
import app.tvdetails.TvDetailsMerger
import app.tvdetails.TvDetailsViewModel

class ChainedSuspendFunction : SuspendFunction {

    /**
     * Values 0 to 5 each choose their own branch; every other value reaches the ContinuationSource
     * branch.
     */
    @JvmField
    val flag: Int

    @JvmField
    val delegate: Any?

    @JvmField
    val argument: Any?

    constructor(delegate: Any?, flag: Int, argument: Any?) {
        this.flag = flag
        this.delegate = delegate
        this.argument = argument
    }

    /**
     * Always builds the flag-3 form, keeping the sources array as delegate and the transform, cast
     * to j9.i_2, as argument.
     */
    constructor(sources: Array<SuspendFunction>, transform: Function6<Any?, Any?, Any?, Any?, Any?, Any?, Any?>) {
        flag = 3
        delegate = sources
        argument = transform as kotlin.coroutines.jvm.internal.SuspendLambda
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun invokeSuspend(collector: Collector) {
        when (this.flag) {
            0 -> {
                (this.delegate as FetchFunction).invokeSuspend(
                    ChainedSuspendFunctionArgs(
                        kotlin.jvm.internal.s_2(0),
                        collector,
                        this.argument as StateFilter
                    )
                )
            }
            1 -> {
                val forwarder = SyncContinuation(this.argument as StateFilter, 4, collector)
                // An abort raised by this collector ends collection normally; any other abort is passed on.
                try {
                    (this.delegate as SuspendFunction).invokeSuspend(forwarder)
                } catch (e: CollectionAbortedException) {
                    // Ownership is decided by identity, not equality, so an abort raised by a
                    // different wrapper further down still propagates.
                    if (e.owner !== forwarder) {
                        throw e
                    }
                }
            }
            // Flags 2 and 3 both race an array of sources and differ only in how the
            // CombineTransform is built from argument.
            2 -> {
                val suspenders = this.delegate as Array<SuspendFunction>
                ProgressRepository.race(
                    collector,
                    CombineTransform(3, null, this.argument as TvDetailsMerger),
                    suspenders
                )
            }
            3 -> {
                val suspenders = this.delegate as Array<SuspendFunction>
                ProgressRepository.race(
                    collector,
                    CombineTransform(null, this.argument as Function6<Any?, Any?, Any?, Any?, Any?, Any?, Any?>),
                    suspenders
                )
            }
            4 -> {
                (this.delegate as SharedSource).invokeSuspend(
                    SyncContinuation(collector, 8, this.argument as TvDetailsViewModel)
                )
            }
            5 -> {
                (this.delegate as SuspendFunction).invokeSuspend(
                    SyncContinuation(collector, 10, this.argument as RequestHandler)
                )
            }
            else -> {
                (this.delegate as ContinuationSource).invokeSuspend(
                    SyncContinuation(collector, 13, this.argument as ProgressTracker)
                )
            }
        }
    }
}
