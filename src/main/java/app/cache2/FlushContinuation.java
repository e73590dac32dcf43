/*
 * State of a suspended GenericHolder.checkCacheExists call. Resumption stores the result, sets
 * label's sign bit and re-enters checkCacheExists with a null first argument and itself.
 */
package app.cache2;

import app.holder.GenericHolder;

public final class FlushContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public final GenericHolder this$0;

    public FlushContinuation(GenericHolder genericHolder, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = genericHolder;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.checkCacheExists(null, this);
    }
}
