/*
 * Keeps the state of TorrentSourceSelector.attemptOpen across suspensions. The five Object slots,
 * first through fifth, together with reader, sink and flag, hold values that call carries past
 * each suspension point.
 */
package app.preparation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProcessContinuation extends ContinuationImpl {
    public PurposeGate reader;
    public Object result;
    public SeekPolicy sink;
    public final TorrentSourceSelector this$0;
    public Object this_;
    public boolean flag;
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
    public Object fifth;
    public int label;

    public ProcessContinuation(TorrentSourceSelector torrentSourceSelector, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = torrentSourceSelector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks this as a resumed continuation, so attemptOpen reuses it and
        // continues from the saved step.
        this.label |= Integer.MIN_VALUE;
        return TorrentSourceSelector.attemptOpen(this.this$0, null, null, null, null, null, null, false, null, this);
    }
}
