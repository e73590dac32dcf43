/*
 * State of a suspended CacheManager.prune call, keeping the manager, two objects and a MutexHandle
 * in L$0 to L$3 and a boolean in Z$0. Resumption stores the result, sets label's sign bit and
 * re-enters prune.
 */
package app.cache2;

import kotlinx.coroutines.sync.Mutex;

public final class PruneContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public CacheManager L$0;
    public Object L$1;
    public Object L$2;
    public Mutex L$3;
    public boolean Z$0;
    public Object result;
    public int label;
    public final CacheManager this$0;

    public PruneContinuation(CacheManager cacheManager, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.prune(null, null, this);
    }
}
