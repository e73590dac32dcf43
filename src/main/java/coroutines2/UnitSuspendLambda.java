/*
 * A restricted continuation that rethrows a failed resume result and otherwise returns the result
 * unchanged, adding no steps of its own.
 */
package coroutines2;

import kotlin.ResultKt;

import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl;

import kotlin.coroutines.Continuation;

public final class UnitSuspendLambda extends RestrictedContinuationImpl {
    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return result;
    }

    public UnitSuspendLambda(Continuation continuation) {
        super(continuation);
    }
}
