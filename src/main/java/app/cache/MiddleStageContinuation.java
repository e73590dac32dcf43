/*
 * Continuation that drives a SwitchingCollector's emit. Each resume saves the result, ORs the sign
 * bit into state without touching the lower bits, and calls emit again passing null and this
 * continuation.
 */
package app.cache;

import app.settings.SwitchingCollector;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MiddleStageContinuation extends ContinuationImpl {

    public Object result;

    public int state;

    public final SwitchingCollector owner;

    public MiddleStageContinuation(final SwitchingCollector owner, final Continuation delegate) {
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
