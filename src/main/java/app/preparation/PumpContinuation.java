/*
 * Keeps the state of TorrentSourceSelector.awaitSessionValue, including the info supplier, across
 * suspensions.
 */
package app.preparation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;

public final class PumpContinuation extends ContinuationImpl {
    public Function0 info;
    public final TorrentSourceSelector this$0;
    public TorrentSourceSelector this_;
    public Object result;
    public int label;

    public PumpContinuation(TorrentSourceSelector torrentSourceSelector, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = torrentSourceSelector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit makes awaitSessionValue recognise a resumed continuation and pick
        // up at the step stored in label.
        this.label |= Integer.MIN_VALUE;
        return TorrentSourceSelector.awaitSessionValue(this.this$0, null, this);
    }
}
