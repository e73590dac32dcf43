/*
 * Keeps the state of TorrentSourceSelector.waitPatience across suspensions.
 */
package app.preparation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlushContinuation extends ContinuationImpl {
    public TorrentSourceSelector this_;
    public Object result;
    public int label;
    public final TorrentSourceSelector this$0;

    public FlushContinuation(TorrentSourceSelector torrentSourceSelector, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = torrentSourceSelector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit on label signals a resumption, so waitPatience picks this object back up
        // and continues from the step recorded there.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.waitPatience(null, null, null, null, this);
    }
}
