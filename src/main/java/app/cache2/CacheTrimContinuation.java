/*
 * Holds reader, entry, index and key for CacheWatcher.measure; invokeSuspend stores its argument,
 * sets the sign bit of resultFlags, and calls measure with itself.
 */
package app.cache2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CacheTrimContinuation extends ContinuationImpl {
    public BudgetMeasure reader;
    public CacheWatcher cache;
    public BudgetWatch entry;
    public int index;
    public Object key;
    public Object result;
    public int resultFlags;
    public final CacheWatcher outer;

    public CacheTrimContinuation(CacheWatcher cacheWatcher, ContinuationImpl continuation) {
        super(continuation);
        this.outer = cacheWatcher;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The lower bits of resultFlags are kept.
        this.resultFlags |= Integer.MIN_VALUE;
        this.result = result;
        return this.outer.measure(this);
    }

}
