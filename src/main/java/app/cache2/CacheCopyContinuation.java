/*
 * Keeps the target and temp files, key, source, sink, reader, writer, buffer and names for
 * CacheManager.copy; invokeSuspend saves its argument, sets the sign bit of resultFlags, and calls
 * copy with itself last.
 */
package app.cache2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.File;

import java.util.Set;

public final class CacheCopyContinuation extends ContinuationImpl {
    public File targetFile;
    public String key;
    public Object sink;
    public Object source;
    public Object writer;

    public CacheManager cache;
    public Set names;
    public File tempFile;
    public Object buffer;

    public Object reader;
    public Object result;
    public int resultFlags;
    public final CacheManager outer;

    public CacheCopyContinuation(CacheManager cacheManager, ContinuationImpl continuation) {
        super(continuation);
        this.outer = cacheManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.resultFlags |= Integer.MIN_VALUE;
        this.result = result;
        // All four other arguments are null.
        return this.outer.copy(null, null, null, null, this);
    }

}
