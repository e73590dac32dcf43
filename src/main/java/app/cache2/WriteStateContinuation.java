/*
 * State of a suspended CacheManager.writeState call, keeping the manager, a TorrentHandle, two
 * objects and a String in L$0 to L$4. On resumption it stores the result, sets label's sign bit
 * and re-enters writeState with null arguments.
 */
package app.cache2;

public final class WriteStateContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public CacheManager L$0;
    public TorrentHandle L$1;
    public Object L$2;
    public Object L$3;
    public String L$4;
    public Object result;
    public int label;
    public final CacheManager this$0;

    public WriteStateContinuation(CacheManager cacheManager, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.writeState(null, null, this);
    }
}
