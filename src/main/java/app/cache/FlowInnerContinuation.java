/*
 * Resume hook for a CacheSettingsMapper's emit: it keeps the result, sets the sign bit of state,
 * and calls emit again with a null value and this continuation.
 */
package app.cache;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowInnerContinuation extends ContinuationImpl {

    public Object result;

    public int state;

    public final CacheSettingsMapper owner;

    public FlowInnerContinuation(final CacheSettingsMapper owner, final Continuation delegate) {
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
