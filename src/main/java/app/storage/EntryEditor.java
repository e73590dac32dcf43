/*
 * Pins one cache entry while open. The first close lowers the entry's lockCount under the cache
 * lock. If that leaves zero holders on a writable entry, it calls completeEdit.
 */
package app.storage;

public final class EntryEditor implements AutoCloseable {
    public final DiskCache cache;
    public final CacheEntry entry;
    public boolean closed;

    public EntryEditor(DiskCache diskCache, CacheEntry cacheEntry) {
        this.cache = diskCache;
        this.entry = cacheEntry;
    }

    @Override
    public final void close() {
        // The closed flag means a repeated close can't lower lockCount twice for one editor.
        if (!this.closed) {
            this.closed = true;
            DiskCache diskCache = this.cache;
            synchronized (diskCache.lock) {
                CacheEntry cacheEntry = this.entry;
                int i = cacheEntry.lockCount - 1;
                cacheEntry.lockCount = i;
                if (i == 0 && cacheEntry.writable) {
                    diskCache.completeEdit(cacheEntry);
                }
            }
        }
    }
}
