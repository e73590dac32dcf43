/*
 * Keeps journal and a dirty flag for CacheManager.flush; invokeSuspend stores its argument, sets
 * the sign bit of resultFlags, and calls flush with itself.
 */
package app.cache2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CacheFlushContinuation extends ContinuationImpl {
    public CacheManager journal;
    /**
     * Defaults to false; nothing in this class sets it.
     */
    public boolean dirty;
    public Object result;
    public int resultFlags;
    public final CacheManager outer;

    public CacheFlushContinuation(CacheManager cacheManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.resultFlags |= Integer.MIN_VALUE;
        this.result = result;
        return this.outer.flush(this);
    }

}
