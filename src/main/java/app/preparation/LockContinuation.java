/*
 * Keeps the state of TorrentSourceSelector.probeTail, including a TorrentSession, across
 * suspensions.
 */
package app.preparation;

import app.torrent2.TorrentSession;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LockContinuation extends ContinuationImpl {
    public TorrentSession this_;
    public Object result;
    public int label;
    public final TorrentSourceSelector this$0;

    public LockContinuation(TorrentSourceSelector torrentSourceSelector, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = torrentSourceSelector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting label's sign bit makes probeTail reuse this object and resume from the saved
        // step rather than starting the probe again.
        this.label |= Integer.MIN_VALUE;
        return TorrentSourceSelector.probeTail(this.this$0, null, null, null, this);
    }
}
