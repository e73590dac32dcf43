/*
 * Coroutine body that runs one of two ActionRunners, and only when the FlagState is not enabled:
 * the flags' own audioSession when any is true, otherwise the stored animation runner. It never
 * suspends and finishes inside the first invokeSuspend call.
 */
package app.player;

import app.lambdas.ActionRunner;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ResumeTask extends SuspendLambda implements Function2 {
    public final FlagState flags;
    public final boolean any;
    public final ActionRunner animation;

    public ResumeTask(final FlagState flags, final boolean any, final ActionRunner animation, final Continuation continuation) {
        super(2, continuation);
        this.flags = flags;
        this.any = any;
        this.animation = animation;
    }

    @Override
    public final Continuation create(final Object o, final Continuation continuation) {
        // Builds a fresh instance with the same flags, choice and runner, bound to the new
        // continuation; the scope argument is not kept.
        return (Continuation)new ResumeTask(this.flags, this.any, this.animation, continuation);
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final ResumeTask resumeTask = (ResumeTask)this.create((CoroutineScope)o, (Continuation)o2);
        final Unit unit = Unit.INSTANCE;
        resumeTask.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        final CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows first if the incoming result carries a failure, before any runner is touched.
        ResultKt.throwOnFailure(o);
        final FlagState flags = this.flags;
        if (!flags.getEnabled()) {
            (this.any ? flags.audioSession : this.animation).run();
        }
        return Unit.INSTANCE;
    }
}
