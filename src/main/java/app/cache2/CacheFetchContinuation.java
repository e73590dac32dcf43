/*
 * Keeps response and body for SyncContinuation.emit; invokeSuspend records its argument, sets the
 * sign bit of resultFlags, and calls emit on the owning SyncContinuation with null and itself.
 */
package app.cache2;

import app.anime.MediaPeriodRecord;

import app.coroutine.Collector;

import app.sync.SyncContinuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CacheFetchContinuation extends ContinuationImpl {
    public Object result;
    public int resultFlags;
    public Collector response;
    public MediaPeriodRecord body;
    public final SyncContinuation outer;

    /**
     * The parent is typed h9.c_2, while the class extends j9.c_2.
     */
    public CacheFetchContinuation(SyncContinuation syncContinuation, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.outer = syncContinuation;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.resultFlags |= Integer.MIN_VALUE;
        this.result = result;
        return this.outer.emit(null, this);
    }

}
