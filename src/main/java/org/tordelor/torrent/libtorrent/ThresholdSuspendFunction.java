/*
 * Two-argument suspend lambda that checks whether a number, read as a long, has reached a fixed
 * threshold, completing at once with a boxed Boolean. invoke converts its argument to long and
 * builds a fresh copy through create that carries the same threshold and that value. It then
 * returns the copy's invokeSuspend result.
 */
package org.tordelor.torrent.libtorrent;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ThresholdSuspendFunction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final long threshold;
    public long value;

    public ThresholdSuspendFunction(long threshold, Continuation completion) {
        super(2, completion);
        this.threshold = threshold;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        ThresholdSuspendFunction function = new ThresholdSuspendFunction(this.threshold, completion);
        // Any Number is accepted, and fractions are truncated toward zero: with threshold 10, an
        // input of 9.9 becomes 9 and gives FALSE.
        function.value = ((Number) value).longValue();
        return function;
    }

    @Override
    public final Object invoke(Object value, Object continuation) {
        long longValue = ((Number) value).longValue();
        Continuation completion = (Continuation) continuation;
        return ((ThresholdSuspendFunction) this.create(Long.valueOf(longValue), completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        boolean reached;
        // The comparison is inclusive: with threshold 10, a value of 10 gives TRUE and 9 gives
        // FALSE.
        if (this.value >= this.threshold) {
            reached = true;
        } else {
            reached = false;
        }
        return reached ? Boolean.TRUE : Boolean.FALSE;
    }
}
