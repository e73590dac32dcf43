/*
 * State of a suspended countTorrents call (runCleanup here), keeping the manager, a String and an Integer.
 * Resumption stores the result, sets label's sign bit and calls the static
 * CacheManager.countTorrents, passing the owner explicitly.
 */
package app.cache2;

public final class CountContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public CacheManager L$0;
    public String L$1;
    public Integer L$2;
    public Object result;
    public int label;
    public final CacheManager this$0;

    public CountContinuation(CacheManager cacheManager, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return CacheManager.runCleanup(this.this$0, null, this);
    }
}
