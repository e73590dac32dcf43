/*
 * Continuation for SwitchingCollector.emit that carries only the resume result and the label, with
 * no saved locals.
 */
package app.tvdetails;

import app.settings.SwitchingCollector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DetailsStateEmitContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final SwitchingCollector owner;

    public DetailsStateEmitContinuation(SwitchingCollector owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flags this continuation as being resumed
        this.label |= Integer.MIN_VALUE;
        // Resumption re-enters emit on the owner with null and this object, and returns that
        // call's result unchanged.
        return this.owner.emit(null, this);
    }
}
