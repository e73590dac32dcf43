/*
 * Holds the suspended state of TorrentSourceSelector.reopenCandidate, keeping the session,
 * tracker, phase, outcome, timing and retry values that call needs across suspension points.
 * Unlike its siblings, the resume value lands in value, because the result field here holds a
 * SeekPolicy.
 */
package app.preparation;

import app.anime.TorrentCandidate;
import app.torrent2.PlaybackSession;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import org.tordelor.torrent.libtorrent.TorrentSession;

public final class WriteContinuation extends ContinuationImpl {
    public int label;
    public TorrentSourceSelector selector;
    public TorrentCandidate progress;
    public PlaybackSession queue;
    public SeekPolicy result;
    public final TorrentSourceSelector this$0;
    public TorrentSession this_;
    public SharedState sharedState;
    public AtomicFlag flag;
    public Function1 callback;
    public PrepareTracker tracker;
    public PreparePhase phase;
    public Integer index;
    public SourceSelector3 sourceSelector;
    public Function0 info;
    public StateHolder stateHolder;
    public PrepareOutcome outcome;
    public long startTime;
    public long timeout;
    public boolean retry;
    public Object value;

    public WriteContinuation(TorrentSourceSelector torrentSourceSelector, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = torrentSourceSelector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        // Flagging label's sign bit makes reopenCandidate treat this object as a resumed
        // continuation and jump to the recorded step.
        this.label |= Integer.MIN_VALUE;
        // Control re-enters reopenCandidate with this object, and its return is either the
        // finished outcome or the suspended marker.
        return TorrentSourceSelector.reopenCandidate(this.this$0, null, null, null, null, null, 0L, null, null, null, null, null, false, null, null, null, this);
    }
}
