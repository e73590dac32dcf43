/*
 * State of a suspended CacheManager.readState call (loadCacheRows here), with the manager kept in L$0. On resumption it
 * stores the result, sets the sign bit of label and re-enters readState with itself.
 */
package app.cache2;

public final class ReadStateContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public CacheManager L$0;
    public Object result;
    public int label;
    public final CacheManager this$0;

    public ReadStateContinuation(CacheManager cacheManager, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.this$0 = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.loadCacheRows(this);
    }
}
