package app.tvdetails;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadCandidatesContinuation extends ContinuationImpl {
    public TvDetailsViewModel savedViewModel;
    public String savedString;
    public Object result;
    public int label;
    public final TvDetailsViewModel owner;

    public LoadCandidatesContinuation(TvDetailsViewModel owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flags this continuation as being resumed
        this.label |= Integer.MIN_VALUE;
        return this.owner.loadCandidates(null, null, null, this);
    }
}
