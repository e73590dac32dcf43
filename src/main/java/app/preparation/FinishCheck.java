/*
 * A two-argument suspend lambda that maps a Boolean to a result chosen by kind. Kind 0 yields
 * StringSerializer.Finished for true and CapExpired for false, kind 1 returns the Boolean itself,
 * and any other kind returns its negation. invoke builds a fresh instance through create and runs
 * it to completion at once, since invokeSuspend has no suspension points.
 */
package app.preparation;

import app.ui.content.ContentScreenKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class FinishCheck extends SuspendLambda implements Function2 {
    public boolean value;
    public final int kind;

    public FinishCheck(int arity, int kind, Continuation continuation) {
        super(arity, continuation);
        this.kind = kind;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.kind) {
            case 0:
                FinishCheck finishCheck = new FinishCheck(2, 0, continuation);
                // The argument must be a Boolean: anything else throws ClassCastException, and
                // null throws NullPointerException on unboxing.
                finishCheck.value = ((Boolean) obj).booleanValue();
                return finishCheck;
            case 1:
                FinishCheck finishCheck2 = new FinishCheck(2, 1, continuation);
                finishCheck2.value = ((Boolean) obj).booleanValue();
                return finishCheck2;
            default:
                FinishCheck finishCheck3 = new FinishCheck(2, 2, continuation);
                finishCheck3.value = ((Boolean) obj).booleanValue();
                return finishCheck3;
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int kind = this.kind;
        Boolean flag = (Boolean) obj;
        // Unboxing here makes a null argument fail with NullPointerException before any instance
        // is created.
        flag.booleanValue();
        Continuation continuation = (Continuation) obj2;
        switch (kind) {
            case 0:
                return ((FinishCheck) create(flag, continuation)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((FinishCheck) create(flag, continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((FinishCheck) create(flag, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.kind) {
            case 0:
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                // The resume value goes to throwIfFailed before the result is computed; for
                // example, with value false, kind 0 returns CapExpired and kind 2 returns
                // Boolean.TRUE.
                ContentScreenKt.throwIfFailed(obj);
                return this.value ? StringSerializer.Finished : StringSerializer.CapExpired;
            case 1:
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ContentScreenKt.throwIfFailed(obj);
                return Boolean.valueOf(this.value);
            default:
                CoroutineSingletons coroutineSingletons3 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ContentScreenKt.throwIfFailed(obj);
                return Boolean.valueOf(!this.value);
        }
    }
}
