/*
 * State of a suspended GenericHolder.checkCacheExists call (TorrentCacheDao_Impl.delete). Resumption stores the result, sets
 * label's sign bit and re-enters checkCacheExists with a null first argument and itself.
 */
package app.cache2;

import app.data.watch.TorrentCacheDao_Impl;

public final class FlushContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public final TorrentCacheDao_Impl this$0;

    public FlushContinuation(TorrentCacheDao_Impl genericHolder, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = genericHolder;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.delete(null, null, null, this);
    }
}
