/*
 * Weak counterpart of CacheEntry. CacheLookup returns its map with the image only while the
 * referent is still alive.
 */
package cache;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class WeakEntry {

    public final WeakReference res;
    public final Map info;

    public final long size;

    public WeakEntry(WeakReference ref, Map map, long size) {
        this.res = ref;
        this.info = map;
        this.size = size;
    }
}
