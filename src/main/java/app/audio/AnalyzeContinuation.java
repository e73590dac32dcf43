/*
 * Continuation frame for ComponentHolder.loadVariants: it stores the resumed value, sets the sign
 * bit of label and calls loadVariants again with itself as the frame.
 */
package app.audio;

import app.media.ComponentHolder;

public final class AnalyzeContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public final ComponentHolder owner;

    public AnalyzeContinuation(ComponentHolder owner, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The or sets the sign bit and leaves the lower bits of label unchanged.
        this.label |= Integer.MIN_VALUE;
        return this.owner.loadVariants(null, this);
    }
}
