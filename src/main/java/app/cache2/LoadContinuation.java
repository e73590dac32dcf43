/*
 * State of a suspended CacheManager.loadTorrents call (loadRows here), with the manager kept in L$0. Resumption
 * stores the result, sets label's sign bit and re-enters loadTorrents with itself.
 */
package app.cache2;

public final class LoadContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public CacheManager L$0;
    public Object result;
    public int label;
    public final CacheManager this$0;

    public LoadContinuation(CacheManager cacheManager, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.loadRows(this);
    }
}
