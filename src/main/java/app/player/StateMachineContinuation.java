/*
 * Keeps checkReady's saved locals and label between suspensions and re-enters checkReady when the
 * awaited result arrives.
 */
package app.player;

// Continuation state for KeyedRetryLoader.checkReady; the sign bit of
// resumeFlags marks a resumed call.
public final class StateMachineContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final KeyedRetryLoader machine;
    public int savedIndex;
    public Object savedResult;
    public int savedLabel;
    public KeyedRetryLoader owner;
    public int resumeFlags;

    public StateMachineContinuation(KeyedRetryLoader machine, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.machine = machine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.savedResult = result;
        // Setting only the top bit lets checkReady tell a resumed call from a fresh one without
        // disturbing the other bits.
        this.resumeFlags |= Integer.MIN_VALUE;
        return machine.checkReady(this);
    }
}
