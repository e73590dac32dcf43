/*
 * Carries key, value and sink for CacheManager.store; invokeSuspend records its argument, sets the
 * sign bit of resultFlags, and re-enters store with this object last.
 */
package app.cache2;

import kotlinx.coroutines.sync.Mutex;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CacheStoreContinuation extends ContinuationImpl {
    public Object key;
    public Object value;
    public Mutex sink;
    public Object result;
    public int resultFlags;
    public final CacheManager outer;

    public CacheStoreContinuation(CacheManager cacheManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.resultFlags |= Integer.MIN_VALUE;
        this.result = result;
        // Every argument except this object is null or false.
        return this.outer.store(null, null, null, false, null, this);
    }

}
