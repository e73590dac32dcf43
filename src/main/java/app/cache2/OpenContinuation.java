/*
 * State of a suspended GenericHolder.getPendingDeleteTorrents call with no saved values.
 * Resumption stores the result, sets label's sign bit and re-enters that method with itself.
 */
package app.cache2;

import app.holder.GenericHolder;

public final class OpenContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public final GenericHolder this$0;

    public OpenContinuation(GenericHolder genericHolder, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = genericHolder;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.getPendingDeleteTorrents(this);
    }
}
