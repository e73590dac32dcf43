/*
 * State of a suspended CacheManager.commitChanges call, keeping three objects and a Lock2 in L$0
 * to L$3. Resumption stores the result, sets label's sign bit and re-enters commitChanges with
 * null arguments.
 */
package app.cache2;

import kotlinx.coroutines.sync.Mutex;

public final class CommitContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object L$0;
    public Object L$1;
    public Object L$2;
    public Mutex L$3;
    public Object result;
    public int label;
    public final CacheManager this$0;

    public CommitContinuation(CacheManager cacheManager, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.commitChanges(null, null, this);
    }
}
