/*
 * Resume hook for a SwitchingCollector: invokeSuspend keeps the delivered result and marks state
 * with the sign bit. It then re-enters the owner's emit with a null value and this continuation.
 */
package app.cache;

import app.settings.SwitchingCollector;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class InnerStageContinuation extends ContinuationImpl {

    public Object result;

    public int state;

    public final SwitchingCollector owner;

    public InnerStageContinuation(final SwitchingCollector owner, final Continuation delegate) {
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
