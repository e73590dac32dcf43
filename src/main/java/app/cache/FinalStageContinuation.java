/*
 * Continuation tied to a SwitchingCollector. When resumed it saves the result, sets the sign bit
 * of state while leaving the low bits as they were, and re-enters the owner's emit with itself.
 */
package app.cache;

import app.settings.SwitchingCollector;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FinalStageContinuation extends ContinuationImpl {

    public Object result;

    public int state;

    public final SwitchingCollector owner;

    public FinalStageContinuation(final SwitchingCollector owner, final Continuation delegate) {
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
