/*
 * Keeps journal for CacheManager.read; invokeSuspend saves its argument in result, sets the sign
 * bit of resultFlags, and calls read with null and itself.
 */
package app.cache2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CacheReadContinuation extends ContinuationImpl {
    public CacheManager journal;
    public Object result;
    public int resultFlags;
    public final CacheManager outer;

    public CacheReadContinuation(CacheManager cacheManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.resultFlags |= Integer.MIN_VALUE;
        this.result = result;
        return this.outer.read(null, this);
    }

}
