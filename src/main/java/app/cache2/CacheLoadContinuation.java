/*
 * Lets CacheWatcher.waitForIdle be re-entered: invokeSuspend keeps its argument in result, marks
 * resultFlags, and calls the static method with the owning CacheWatcher and itself.
 */
package app.cache2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CacheLoadContinuation extends ContinuationImpl {
    public Object result;
    public int resultFlags;
    public CacheWatcher cache;
    public final CacheWatcher outer;

    public CacheLoadContinuation(CacheWatcher cacheWatcher, ContinuationImpl continuation) {
        super(continuation);
        this.outer = cacheWatcher;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.resultFlags |= Integer.MIN_VALUE;
        this.result = result;
        return CacheWatcher.waitForIdle(this.outer, this);
    }

}
