/*
 * Keeps journal for CacheManager.drain; invokeSuspend saves its argument, sets the sign bit of
 * resultFlags, and calls drain with itself as the only argument.
 */
package app.cache2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CacheDrainContinuation extends ContinuationImpl {
    public CacheManager journal;
    public Object result;
    public int resultFlags;
    public final CacheManager outer;

    public CacheDrainContinuation(CacheManager cacheManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.resultFlags |= Integer.MIN_VALUE;
        this.result = result;
        return this.outer.drain(this);
    }

}
