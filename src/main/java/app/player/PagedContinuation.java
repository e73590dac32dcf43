/*
 * Continuation for KeyedRetryLoader.load that stores each resume result and re-enters load with
 * itself, carrying label and slots across suspensions.
 */
package app.player;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import paging.Slot;

public final class PagedContinuation extends ContinuationImpl {
    public final KeyedRetryLoader owner;
    public int label;
    public Object result;
    public Slot[] slots;

    public PagedContinuation(KeyedRetryLoader keyedRetryLoader, ContinuationImpl continuation) {
        super(continuation);
        this.owner = keyedRetryLoader;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The result is stored before load is re-entered so that load can read it when it resumes.
        this.result = result;
        // marks the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.owner.load(null, this);
    }
}
