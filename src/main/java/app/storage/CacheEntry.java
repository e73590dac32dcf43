/*
 * Tracks one keyed disk-cache entry: two clean file paths with matching ".tmp" dirty paths,
 * per-file lengths, and the flags that decide whether an editor may open. The constructor builds
 * every path from the key up front. edit() checks the flags, then checks that each clean file
 * exists in the cache's journal. Only then does it hand out an EntryEditor and raise lockCount,
 * which EntryEditor.close lowers again.
 */
package app.storage;

import app.player.ui.UiDispatcher;

import streams.FilePath;

import java.io.IOException;
import java.util.ArrayList;

public final class CacheEntry {
    public final DiskCache cache;
    public final String key;
    public final long[] lengths;
    public final ArrayList cleanFiles;
    public final ArrayList dirtyFiles;
    public boolean readable;
    public boolean writable;
    public UiDispatcher currentEditor;
    public int lockCount;

    /**
     * One builder is reused for every path: key "k" gives "k.0", "k.0.tmp", "k.1", "k.1.tmp".
     */
    public CacheEntry(DiskCache cache, String str) {
        this.cache = cache;
        this.key = str;
        this.lengths = new long[2];
        this.cleanFiles = new ArrayList(2);
        this.dirtyFiles = new ArrayList(2);
        StringBuilder sb = new StringBuilder(str);
        sb.append('.');
        int length = sb.length();
        for (int i = 0; i < 2; i++) {
            sb.append(i);
            this.cleanFiles.add(cache.holder.resolve(sb.toString()));
            sb.append(".tmp");
            this.dirtyFiles.add(cache.holder.resolve(sb.toString()));
            // Cutting back to the saved "k." prefix stops suffixes piling up, so the second name
            // is "k.1", not "k.0.tmp1".
            sb.setLength(length);
        }
    }

    /**
     * Returns null if the entry isn't readable, already has an editor, or is writable.
     */
    public final EntryEditor edit() {
        if (!this.readable || this.currentEditor != null || this.writable) return null;
        ArrayList arrayList = this.cleanFiles;
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            FilePath path = (FilePath) arrayList.get(i);
            DiskCache diskCache = this.cache;
            // If any clean file is missing from the journal, the entry goes to completeEdit and no
            // editor is returned.
            if (!diskCache.journal.exists(path)) {
                try {
                    // lets the IOException catch compile although completeEdit declares none
                    if (false) {
                        throw (IOException) null;
                    }
                    diskCache.completeEdit(this);
                } catch (IOException unused) {
                }
                return null;
            }
        }
        this.lockCount++;
        return new EntryEditor(this.cache, this);
    }
}
