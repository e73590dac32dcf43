/*
 * Continuation owned by a CacheSettingsMapper; each resume stores the result, sets the sign bit of
 * state, and calls the mapper's emit again with null and itself.
 */
package app.cache;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowStageContinuation extends ContinuationImpl {

    public Object result;

    public int state;

    public final CacheSettingsMapper owner;

    public FlowStageContinuation(final CacheSettingsMapper owner, final Continuation delegate) {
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
