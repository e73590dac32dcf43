/*
 * Keeps the state of SourceSelector3.fetchSources, including the TorrentCandidate in progress,
 * across suspensions.
 */
package app.preparation;

import app.anime.TorrentCandidate;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadContinuation extends ContinuationImpl {
    public TorrentCandidate state;
    public final SourceSelector3 this$0;
    public SourceSelector3 this_;
    public Object result;
    public int label;

    public LoadContinuation(SourceSelector3 sourceSelector3, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = sourceSelector3;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit on label tells fetchSources this is a resumption, so it continues at the
        // saved step with this object.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.refresh(null, this);
    }
}
