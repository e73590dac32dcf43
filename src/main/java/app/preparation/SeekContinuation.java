/*
 * Holds the suspended state of TorrentSourceSelector.runCandidate between resumptions. Its fields
 * keep the values that call needs across suspension points, and label records the step to resume
 * at.
 */
package app.preparation;

import app.anime.TorrentCandidate;
import app.torrent2.RecheckTracker;
import app.tv.details.BufferCeiling;
import features.PieceBitmaps;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;

public final class SeekContinuation extends ContinuationImpl {
    public BufferCeiling buffer;
    public PurposeGate cache;
    public BufferCeiling error;
    public Function0 info;
    public TorrentCandidate progress;
    public RecheckTracker queue;
    public final TorrentSourceSelector this$0;
    public TorrentSourceSelector this_;
    public SharedState sharedState;
    public PieceBitmaps pieceBitmaps;
    public PrepareTracker tracker;
    public StateHolder stateHolder;
    public long startTime;
    public long timeout;
    public long position;
    public int attempt;
    public Object result;
    public int label;

    public SeekContinuation(TorrentSourceSelector torrentSourceSelector, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = torrentSourceSelector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label tells runCandidate that this object is being resumed, so
        // it reuses it rather than wrapping a new continuation.
        this.label |= Integer.MIN_VALUE;
        // Re-entering runCandidate with this object continues its state machine, and the value
        // returned is either the final result or the suspended marker.
        return TorrentSourceSelector.runCandidate(this.this$0, null, null, null, null, null, null, null, 0L, null, null, this);
    }
}
