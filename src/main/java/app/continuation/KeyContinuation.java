/*
 * Holds the suspended state of TokenRefresher.refresh: a key string, the result delivered on
 * resume and a label. Resuming calls refresh again with this same object, so refresh continues
 * from where it stopped.
 */
package app.continuation;

public final class KeyContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final TokenRefresher owner;
    public String key;
    public Object result;
    public int label;

    public KeyContinuation(TokenRefresher owner, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    // Flags the call as resumed so the owner's state machine picks up where it stopped.
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000;
        return this.owner.refresh(null, this);
    }
}
