/*
 * State of a suspended CacheManager.moveFile call, keeping two objects and a Lock2 in L$0 to L$2.
 * Resumption stores the result, sets label's sign bit and re-enters moveFile.
 */
package app.cache2;

import kotlinx.coroutines.sync.Mutex;

public final class MoveContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object L$0;
    public Object L$1;
    public Mutex L$2;
    public Object result;
    public int label;
    public final CacheManager this$0;

    public MoveContinuation(CacheManager cacheManager, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.moveFile(null, this);
    }
}
