/*
 * Keeps entry and journal for the static CacheManager.sync (evictIfNeeded here); invokeSuspend stores its argument,
 * sets the sign bit of resultFlags, then calls sync with the owning CacheManager and itself.
 */
package app.cache2;

import kotlinx.coroutines.sync.Mutex;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CacheSyncContinuation extends ContinuationImpl {
    public Mutex entry;
    public CacheManager journal;
    public Object result;
    public int resultFlags;
    public final CacheManager outer;

    public CacheSyncContinuation(CacheManager cacheManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.resultFlags |= Integer.MIN_VALUE;
        this.result = result;
        return CacheManager.evictIfNeeded(this.outer, this);
    }

}
