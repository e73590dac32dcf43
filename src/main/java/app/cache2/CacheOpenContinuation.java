/*
 * Keeps file, store, source and key for CacheManager.open; invokeSuspend stores its argument, sets
 * the sign bit of resultFlags, and calls open with itself first.
 */
package app.cache2;

import kotlinx.coroutines.sync.Mutex;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.File;

public final class CacheOpenContinuation extends ContinuationImpl {
    public File file;
    public TorrentCacheKey store;
    public Mutex source;
    public Object key;
    public Object result;
    public int resultFlags;
    public final CacheManager outer;

    public CacheOpenContinuation(CacheManager cacheManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.resultFlags |= Integer.MIN_VALUE;
        this.result = result;
        // Here this object is the first argument, and the rest are null and false.
        return this.outer.open(this, null, null, false);
    }

}
