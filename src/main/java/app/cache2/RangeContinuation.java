/*
 * State of a suspended CacheManager.readRange call (claimSpace here), keeping the manager and a String in L$0 and
 * L$1 and five longs in J$0 to J$4. Resumption stores the result, sets label's sign bit and
 * re-enters readRange.
 */
package app.cache2;

public final class RangeContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public CacheManager L$0;
    public String L$1;
    public long J$0;
    public long J$1;
    public long J$2;
    public long J$3;
    public long J$4;
    public Object result;
    public int label;
    public final CacheManager this$0;

    public RangeContinuation(CacheManager cacheManager, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.claimSpace(null, 0L, 0L, 0L, 0L, this);
    }
}
