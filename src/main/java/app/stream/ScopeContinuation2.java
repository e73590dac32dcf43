package app.stream;

public final class ScopeContinuation2 extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public InteractionNode scope;
    public int state;
    public Object result;
    public final InteractionNode owner;
    public ScopeContinuation2(InteractionNode node, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = node;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        state |= Integer.MIN_VALUE;
        return InteractionNode.emitEnd(owner, this);
    }
}
