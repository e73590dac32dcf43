/*
 * Keeps path, source, entry, key and journal for CacheManager.lookup; invokeSuspend saves its
 * argument, sets the sign bit of resultFlags, and calls lookup with three nulls and itself.
 */
package app.cache2;

import kotlinx.coroutines.sync.Mutex;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CacheLookupContinuation extends ContinuationImpl {
    public String path;
    public Mutex source;
    /**
     * Unlike its siblings, entry here is a ResourceCloser.
     */
    public ResourceCloser entry;
    public Object key;
    public CacheManager journal;
    public Object result;
    public int resultFlags;
    public final CacheManager outer;

    public CacheLookupContinuation(CacheManager cacheManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.resultFlags |= Integer.MIN_VALUE;
        this.result = result;
        return this.outer.lookup(null, null, null, this);
    }

}
