/*
 * Keeps url for CacheManager.resolveKey; invokeSuspend saves its argument, sets the sign bit of
 * resultFlags, and calls resolveKey with two nulls and itself.
 */
package app.cache2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CacheKeyContinuation extends ContinuationImpl {
    public String url;
    public Object result;
    public int resultFlags;
    public final CacheManager outer;

    /**
     * Takes an h9.c_2 parent, not a j9.c_2.
     */
    public CacheKeyContinuation(CacheManager cacheManager, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.outer = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.resultFlags |= Integer.MIN_VALUE;
        this.result = result;
        return this.outer.resolveKey(null, null, this);
    }

}
