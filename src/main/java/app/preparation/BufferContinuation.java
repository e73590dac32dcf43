/*
 * Keeps the state of TorrentSourceSelector.awaitSessionReady, including the info supplier and a
 * long progress value, across suspensions.
 */
package app.preparation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;

public final class BufferContinuation extends ContinuationImpl {
    public Function0 info;
    public long progress;
    public final TorrentSourceSelector this$0;
    public TorrentSourceSelector this_;
    public Object result;
    public int label;

    public BufferContinuation(TorrentSourceSelector torrentSourceSelector, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = torrentSourceSelector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // With the sign bit set, awaitSessionReady reuses this object and resumes from the
        // recorded step instead of creating a fresh continuation.
        this.label |= Integer.MIN_VALUE;
        return TorrentSourceSelector.awaitSessionReady(this.this$0, null, 0L, this);
    }
}
