/*
 * Continuation that resumes a SwitchingCollector. On resume it stores the result and sets the sign
 * bit of state, keeping the lower bits. It then re-enters the owner's emit with a null value and
 * itself.
 */
package app.cache;

import app.settings.SwitchingCollector;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OuterStageContinuation extends ContinuationImpl {

    public Object result;

    public int state;

    public final SwitchingCollector owner;

    public OuterStageContinuation(final SwitchingCollector owner, final Continuation delegate) {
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
