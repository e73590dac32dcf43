/*
 * Keeps value, entry, journal and key for CacheManager.commit; invokeSuspend saves its argument,
 * sets the sign bit of resultFlags, and calls commit with two nulls and itself.
 */
package app.cache2;

import kotlinx.coroutines.sync.Mutex;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CacheCommitContinuation extends ContinuationImpl {
    public Object value;
    public Mutex entry;
    public CacheManager journal;
    public Object key;
    public Object result;
    public int resultFlags;
    public final CacheManager outer;

    public CacheCommitContinuation(CacheManager cacheManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The lower flag bits are kept.
        this.resultFlags |= Integer.MIN_VALUE;
        this.result = result;
        return this.outer.commit(null, null, this);
    }

}
