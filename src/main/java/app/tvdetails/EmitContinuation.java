/*
 * Continuation for SwitchingCollector.emit. It saves no locals, only the resume result and the
 * label.
 */
package app.tvdetails;

import app.settings.SwitchingCollector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final SwitchingCollector owner;

    public EmitContinuation(SwitchingCollector owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flags this continuation as being resumed
        this.label |= Integer.MIN_VALUE;
        // Resumes by calling emit on the same collector with a null value and this continuation.
        return this.owner.emit(null, this);
    }
}
