/*
 * State of a suspended GenericHolder.getPendingDeleteTorrents call (TorrentCacheDao_Impl.getPendingDelete) with no saved values.
 * Resumption stores the result, sets label's sign bit and re-enters that method with itself.
 */
package app.cache2;

import app.data.watch.TorrentCacheDao_Impl;

public final class OpenContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public final TorrentCacheDao_Impl this$0;

    public OpenContinuation(TorrentCacheDao_Impl genericHolder, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = genericHolder;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.getPendingDelete(this);
    }
}
