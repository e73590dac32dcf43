/*
 * State of a suspended CacheManager.check call with no saved values. Resumption stores the result,
 * sets label's sign bit and re-enters check.
 */
package app.cache2;

public final class CheckContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public final CacheManager this$0;

    public CheckContinuation(CacheManager cacheManager, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.check(this);
    }
}
