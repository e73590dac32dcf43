/*
 * State of a suspended GenericHolder.checkCacheSize call (TorrentCacheDao_Impl.updateLastPlayed). Resumption stores the result, sets
 * label's sign bit and re-enters checkCacheSize with null, 0 and itself.
 */
package app.cache2;

import app.data.watch.TorrentCacheDao_Impl;

public final class TrimContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public final TorrentCacheDao_Impl this$0;

    public TrimContinuation(TorrentCacheDao_Impl genericHolder, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = genericHolder;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.updateLastPlayed(null, null, null, 0L, this);
    }
}
