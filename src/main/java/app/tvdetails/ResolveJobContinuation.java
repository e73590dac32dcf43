/*
 * Continuation for TorrentPreparer.resolveJob. It holds a StreamRequest, a Persister and a
 * Delivery while the method is suspended, plus the resume result and the step label.
 */
package app.tvdetails;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResolveJobContinuation extends ContinuationImpl {
    public StreamRequest savedRequest;
    public Persister savedPersister;
    public Delivery savedDelivery;
    public Object result;
    public int label;
    public final TorrentPreparer owner;

    public ResolveJobContinuation(TorrentPreparer owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flags this continuation as being resumed
        this.label |= Integer.MIN_VALUE;
        // Resuming calls resolveJob again with five null arguments and this continuation, and
        // returns whatever that call returns.
        return this.owner.resolveJob(null, null, null, null, null, this);
    }
}
