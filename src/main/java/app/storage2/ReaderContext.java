/*
 * Groups a reader's directory cache, cache key and directory entry into one shared object, along
 * with a mutable dirty flag.
 */
package app.storage2;

import app.cache2.TorrentCacheKey;

/**
 * Per-reader shared state.
 *
 * @param header the directory cache the reader belongs to
 */
public final class ReaderContext {
    public final DirectoryCache header;
    public final TorrentCacheKey reader;
    public final DirectoryEntry pool;
    /**
     * The constructor never sets this flag, so it starts false.
     */
    public boolean dirty;

    public ReaderContext(DirectoryCache header, TorrentCacheKey reader, DirectoryEntry pool) {
        this.header = header;
        this.reader = reader;
        this.pool = pool;
    }
}
