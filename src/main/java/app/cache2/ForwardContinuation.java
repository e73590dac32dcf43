/*
 * State of a suspended GenericHolder.getTorrentsByLastPlayed call that saves nothing beyond result
 * and label. On resumption it sets label's sign bit and re-enters that method with itself.
 */
package app.cache2;

import app.holder.GenericHolder;

public final class ForwardContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public final GenericHolder this$0;

    public ForwardContinuation(GenericHolder genericHolder, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = genericHolder;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.getTorrentsByLastPlayed(this);
    }
}
