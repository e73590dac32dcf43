/*
 * Keeps the state of TorrentSourceSelector.pickViewerFile across suspensions, holding a
 * ChannelHolder and a callback.
 */
package app.preparation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

public final class DrainContinuation extends ContinuationImpl {
    public Function1 state;
    public final TorrentSourceSelector this$0;
    public ChannelHolder this_;
    public Object result;
    public int label;

    public DrainContinuation(TorrentSourceSelector torrentSourceSelector, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = torrentSourceSelector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The flagged label lets pickViewerFile reuse this object and continue from the recorded
        // step rather than starting the selection again.
        this.label |= Integer.MIN_VALUE;
        return TorrentSourceSelector.pickViewerFile(this.this$0, null, null, this);
    }
}
