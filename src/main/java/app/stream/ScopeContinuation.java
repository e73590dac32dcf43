/*
 * Resumption object for InteractionNode.emitStart. It saves the resumed value, sets the sign bit
 * of state, and re-enters emitStart for owner, passing itself.
 */
package app.stream;

import app.poll.StartEvent;

public final class ScopeContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {

    public InteractionNode scope;
    public StartEvent poll;
    public int state;
    public Object result;
    public final InteractionNode owner;

    public ScopeContinuation(InteractionNode node, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = node;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        state |= Integer.MIN_VALUE;
        return InteractionNode.emitStart(owner, this);
    }
}
