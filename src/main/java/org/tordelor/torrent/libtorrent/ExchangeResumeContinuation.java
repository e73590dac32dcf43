/*
 * Keeps two values, a collector and a two-argument block for a suspended SelectionRange.select
 * call. On resumption it records the result, sets the sign bit of resumeState and calls select
 * with null arguments and itself. Unlike the other resume holders, it keeps no owner reference.
 */
package org.tordelor.torrent.libtorrent;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;
import app.data.watch.SelectionRange;

public final class ExchangeResumeContinuation extends ContinuationImpl {
    public Object first;
    public Object second;
    public kotlin.Function collector;
    public Function2 block;
    public Object result;
    public int resumeState;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resumeState |= Integer.MIN_VALUE;
        return SelectionRange.select(null, null, null, null, null, this);
    }

    public ExchangeResumeContinuation(Continuation completion) {
        super(completion);
    }
}
