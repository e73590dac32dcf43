/*
 * Keeps url and key for CacheManager.remove; invokeSuspend stores its argument, sets the sign bit
 * of resultFlags, and calls remove with two nulls and itself.
 */
package app.cache2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CacheRemoveContinuation extends ContinuationImpl {
    public String url;
    public String key;
    public Object result;
    public int resultFlags;
    public final CacheManager outer;

    public CacheRemoveContinuation(CacheManager cacheManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The lower bits stay as they were.
        this.resultFlags |= Integer.MIN_VALUE;
        this.result = result;
        return this.outer.remove(null, null, this);
    }

}
