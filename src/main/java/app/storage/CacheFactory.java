/*
 * Builds a DiskCache from the given long, context holder, file store and path, keeping the file
 * store beside it as source.
 */
package app.storage;

import streams.FilePath;
import streams.FileStore;

import app.tv.details.CoroutineContextHolder;

public final class CacheFactory {
    public final FileStore source;
    public final DiskCache cache;

    public CacheFactory(long j, CoroutineContextHolder coroutineContextHolder, FileStore fileStore, FilePath filePath) {
        this.source = fileStore;
        this.cache = new DiskCache(j, coroutineContextHolder, fileStore, filePath);
    }
}
