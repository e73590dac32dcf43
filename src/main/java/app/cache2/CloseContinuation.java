/*
 * State of a suspended GenericHolder.checkCacheEntry call. Resumption stores the result, sets
 * label's sign bit and re-enters checkCacheEntry with a null first argument and itself.
 */
package app.cache2;

import app.holder.GenericHolder;

public final class CloseContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public final GenericHolder this$0;

    public CloseContinuation(GenericHolder genericHolder, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = genericHolder;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.checkCacheEntry(null, this);
    }
}
