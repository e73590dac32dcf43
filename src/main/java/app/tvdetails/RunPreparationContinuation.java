package app.tvdetails;

import app.torrent2.TorrentStreamRequest;
import app.preparation.SelectedCandidate;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RunPreparationContinuation extends ContinuationImpl {
    public Object savedObject;
    public TorrentStreamRequest savedRequest;
    public SelectedCandidate savedCandidate;
    public Object result;
    public int label;
    public final TorrentPreparer owner;

    public RunPreparationContinuation(TorrentPreparer owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flags this continuation as being resumed
        this.label |= Integer.MIN_VALUE;
        return this.owner.runPreparation(null, null, null, this);
    }
}
