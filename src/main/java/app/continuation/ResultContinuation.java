/*
 * Holds the suspended state of SwitchingCollector.emit: the owner, the result delivered on resume
 * and the label. Resuming calls emit again with this same object, so emit continues from the state
 * stored here.
 */
package app.continuation;

import app.settings.SwitchingCollector;

public final class ResultContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final SwitchingCollector owner;
    public Object result;
    public int label;

    public ResultContinuation(SwitchingCollector owner, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    // Flags the call as resumed so the owner's state machine picks up where it stopped.
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000;
        return this.owner.emit(null, this);
    }
}
