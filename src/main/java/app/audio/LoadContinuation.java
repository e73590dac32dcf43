/*
 * Continuation frame for ComponentHolder.parseVariants: it stores the resumed value, sets the sign
 * bit of label and calls parseVariants again with itself.
 */
package app.audio;

import app.anime.StreamInfo;
import app.media.ComponentHolder;

public final class LoadContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    /**
     * helper and request are slots held across suspension; invokeSuspend here never writes them.
     */
    public ComponentHolder helper;
    public StreamInfo request;
    public Object result;
    public int label;
    public final ComponentHolder owner;

    public LoadContinuation(ComponentHolder owner, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.parseVariants(null, this);
    }
}
