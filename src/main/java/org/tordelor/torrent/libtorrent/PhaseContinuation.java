/*
 * Resumes PhaseRunner.tryAcquire. It stores the outcome, sets the top bit of resumeLabel, and
 * calls tryAcquire with null and zero arguments and itself as the continuation.
 */
package org.tordelor.torrent.libtorrent;

public final class PhaseContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final PhaseRunner phase;
    public int resumeLabel;
    public Object result;

    public PhaseContinuation(PhaseRunner phaseRunner, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.phase = phaseRunner;
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        this.result = outcome;
        this.resumeLabel |= Integer.MIN_VALUE;
        return this.phase.tryAcquire(null, 0L, 0L, this);
    }
}
