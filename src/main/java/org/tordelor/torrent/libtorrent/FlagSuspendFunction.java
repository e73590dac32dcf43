/*
 * Suspend lambda that takes only a continuation and completes at once without suspending. With a
 * nonzero mode it yields Boolean.TRUE; with mode zero it yields Unit. invoke builds a fresh copy
 * through create with the matching mode, runs the copy's invokeSuspend, and then returns TRUE or
 * Unit itself, so the copy's return value is never used.
 */
package org.tordelor.torrent.libtorrent;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

public final class FlagSuspendFunction extends SuspendLambda implements Function1<Object, Object> {
    public final int mode;

    public FlagSuspendFunction(int arity, int mode, Continuation completion) {
        super(arity, completion);
        this.mode = mode;
    }

    @Override
    public final Continuation create(Continuation completion) {
        int currentMode = this.mode;

        // Any nonzero mode becomes 1 in the copy, and the copy's arity is always 1.
        if (currentMode != 0) {
            return new FlagSuspendFunction(1, 1, completion);
        } else {
            return new FlagSuspendFunction(1, 0, completion);
        }
    }

    @Override
    public final Object invoke(Object value) {
        Continuation completion = (Continuation) value;
        int currentMode = this.mode;

        // Unit is never a failure result, so throwOnFailure inside the copy does not throw on this
        // path.
        if (currentMode != 0) {
            ((FlagSuspendFunction) this.create(completion)).invokeSuspend(Unit.INSTANCE);
            return Boolean.TRUE;
        } else {
            FlagSuspendFunction function = (FlagSuspendFunction) this.create(completion);
            Unit unit = Unit.INSTANCE;
            function.invokeSuspend(unit);
            return unit;
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int currentMode = this.mode;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;

        // throwOnFailure rethrows only when the incoming result holds an exception; otherwise the
        // mode alone picks the returned value.
        if (currentMode != 0) {
            ResultKt.throwOnFailure(result);
            return Boolean.TRUE;
        } else {
            ResultKt.throwOnFailure(result);
            return Unit.INSTANCE;
        }
    }
}
