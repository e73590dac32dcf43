/*
 * Continuation owned by a SwitchingCollector; on resume it records the result, sets the sign bit
 * of state, and calls owner.emit again with a null value and itself.
 */
package app.settings;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DelegatingContinuation extends ContinuationImpl {

    public Object result;

    public int state;

    public final SwitchingCollector owner;

    public DelegatingContinuation(final SwitchingCollector owner, final Continuation delegate) {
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
