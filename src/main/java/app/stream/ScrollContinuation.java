/*
 * Resumption object for the owner's fling. It stores the resumed value, sets the sign bit of
 * state, and calls fling again with 0, null and itself.
 */
package app.stream;

public final class ScrollContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public long position;
    public PlayerBufferEntry pending;
    public int state;
    public Object result;
    public final PlayerBufferEntry owner;
    public ScrollContinuation(PlayerBufferEntry owner, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.owner.fling(0L, null, this);
    }
}
