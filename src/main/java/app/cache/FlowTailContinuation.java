/*
 * Continuation owned by a CacheSettingsMapper. invokeSuspend stores the resume result and flags
 * state's sign bit, then re-enters the mapper's emit passing null and itself.
 */
package app.cache;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowTailContinuation extends ContinuationImpl {

    public Object result;

    public int state;

    public final CacheSettingsMapper owner;

    public FlowTailContinuation(final CacheSettingsMapper owner, final Continuation delegate) {
        super(delegate);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }

}
