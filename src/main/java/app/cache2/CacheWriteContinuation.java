/*
 * Keeps journal and entry for CacheManager.write; invokeSuspend stores its argument, sets the sign
 * bit of resultFlags, and calls write with itself alone.
 */
package app.cache2;

import kotlinx.coroutines.sync.Mutex;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CacheWriteContinuation extends ContinuationImpl {
    public Object journal;
    public Mutex entry;
    public Object result;
    public int resultFlags;
    public final CacheManager outer;

    public CacheWriteContinuation(CacheManager cacheManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // For example, flags 2 become Integer.MIN_VALUE + 2.
        this.resultFlags |= Integer.MIN_VALUE;
        this.result = result;
        return this.outer.write(this);
    }

}
