/*
 * Carries fields for CacheWatcher.collectIndex; invokeSuspend saves its argument, marks
 * resultFlags, and calls collectIndex on the CacheWatcher given at construction, passing itself.
 */
package app.cache2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.LinkedHashSet;

public final class CacheEvictContinuation extends ContinuationImpl {
    public DriftReport index;
    public Bytes entry;
    public CacheWatcher cache;
    public LinkedHashSet keys;
    public Object result;
    public int resultFlags;
    public final CacheWatcher outer;

    public CacheEvictContinuation(CacheWatcher cacheWatcher, ContinuationImpl continuation) {
        super(continuation);
        this.outer = cacheWatcher;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Sets only the sign bit, so flags 1 become Integer.MIN_VALUE + 1.
        this.resultFlags |= Integer.MIN_VALUE;
        this.result = result;
        return this.outer.collectIndex(null, null, this);
    }

}
