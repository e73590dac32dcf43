/*
 * A continuation bound to an explicit coroutine context; on resume it rethrows a failed result and
 * otherwise hands the result back as is.
 */
package coroutines2;

import kotlin.ResultKt;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public final class SuspendLambdaImpl extends ContinuationImpl {
    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return result;
    }

    public SuspendLambdaImpl(Continuation continuation, CoroutineContext context) {
        super(continuation, context);
    }
}
