/*
 * Keeps sink, offset, path and key for CacheManager.readRange (queryBytes here); invokeSuspend saves its argument,
 * sets the top bit of resultFlags, and re-enters readRange.
 */
package app.cache2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CacheRangeContinuation extends ContinuationImpl {
    public Object sink;
    public long offset;
    public Object path;
    public Object key;
    public Object result;
    public int resultFlags;
    public final CacheManager outer;

    public CacheRangeContinuation(CacheManager cacheManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.resultFlags |= Integer.MIN_VALUE;
        this.result = result;
        // Passes null and offset 0L, not the saved offset field.
        return this.outer.queryBytes(null, 0L, this);
    }

}
