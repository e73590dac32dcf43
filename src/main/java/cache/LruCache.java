/*
 * Size-bounded LRU cache over a LinkedHashMap, which also carries unrelated stream-position logic,
 * so each field's meaning depends on the constructor and methods used. In cache mode, size holds
 * the cached total of entry sizes and -1 marks it stale for totalSize to recompute. trimToSize
 * evicts from the head of the map and passes each evicted entry through onEvicted to the index
 * held by source. In the other mode, offset and size hold positions.
 */
package cache;

import app.io.g0_2;
import app.io.r_2;
import app.io.u_2;
import app.io.v_2;

import d4.n0_2;

import kotlin.collections.CollectionsKt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class LruCache implements v5.g_2 {
    public long offset;
    public long size;
   public Object map;
 public Object source;
    public LruCache(int length, long start) {
        p9.a_2.v(this.map == null);
        this.offset = start;
        // size holds the end position, start plus length.
        this.size = start + length;
    }

    public LruCache(String name, byte[] data, long offset, long size) {
      this.map = name;
        this.source = data;
        this.offset = offset;
        this.size = size;
    }

    /**
     * Blends a new sample into the current estimate with integer division: current 100 and sample
     * 40 give 40/4*3 + 100/4 = 30 + 25 = 55.
     */
    public static final long estimateBytes(LruCache lruCache, long current, long sample) {
        lruCache.getClass();
        // A zero sample leaves the estimate unchanged.
        if (sample == 0) {
            return current;
        }
        // Quarter of the current value plus three quarters of the sample.
        return ((sample / 4) * 3) + (current / 4);
    }

    @Override
    public long a(r_2 input) {
        // Returns the pending size once, encoded as -(pending + 2), and marks it as consumed. For
        // example, pending 10 returns -12 and any later call returns -1.
        long pending = this.size;
        if (pending < 0) {
            return -1L;
        }
        this.size = -1L;
        return -(pending + 2);
    }

    public void onEvicted(Object keyObject, Object valueObject, CacheEntry cacheEntry) {
        b_2 key = (b_2) keyObject;
        CacheEntry value = (CacheEntry) valueObject;
        ((d3.f_2) ((m4.e_2) this.source).i).h(key, value.value, value.dependencies, value.size);
    }

    public long totalSize() {
        // A size of -1 means stale, so the total is recomputed from every entry.
        if (this.size == -1) {
            long total = 0;
            for (Map.Entry entry : (Set<Map.Entry>) ((LinkedHashMap) this.map).entrySet()) {
                Object key = entry.getKey();
                Object value = entry.getValue();
                total += sizeOf2(key, value);
            }
            this.size = total;
        }
        return this.size;
    }

    @Override
   public g0_2 e() {
        p9.a_2.v(this.offset != -1);
        return new u_2(0, this.offset, (v_2) this.map);
    }

    /**
     * A negative entry size throws. Any exception also marks the cached total stale before
     * rethrowing, so the next totalSize rebuilds it.
     */
    public long sizeOf2(Object keyObject, Object valueObject) {
        try {
            b_2 key = (b_2) keyObject;
            long size = ((CacheEntry) valueObject).size;
            if (size < 0) {
                throw new IllegalStateException(("sizeOf(" + keyObject + ", " + valueObject + ") returned a negative value: " + size).toString());
            }
            return size;
        } catch (Exception exception) {
            this.size = -1L;
            throw exception;
        }
    }

    /**
     * Evicts the first map entry until the total fits maxSize. An empty map with a nonzero total
     * means entry sizes changed while cached, which is reported as an error.
     */
    public void trimToSize(long maxSize) {
        LinkedHashMap linkedHashMap;
        while (true) {
            long size = this.totalSize();
            if (size > maxSize) {
                linkedHashMap = (LinkedHashMap) this.map;
                if (!linkedHashMap.isEmpty()) {
                    Map.Entry firstEntry = (Map.Entry) CollectionsKt.first((Iterable) linkedHashMap.entrySet());
                    Object key = firstEntry.getKey();
                    Object value = firstEntry.getValue();
                    linkedHashMap.remove(key);
                    long size2 = this.totalSize();
                    long sizeOf2 = sizeOf2(key, value);
                    // Adjusts the cached total by the evicted entry's size instead of rescanning
                    // the map.
                    this.size = size2 - sizeOf2;
                    this.onEvicted(key, value, null);
                    continue;
                } else {
                    long size3 = this.totalSize();
                    if (size3 != 0) {
                        throw new IllegalStateException("sizeOf() is returning inconsistent values");
                    }
                    break;
                }
            } else break;
        }

    }

    @Override
    public void j(long target) {
        long[] points = (long[]) ((a5.n_2) this.source).i;
        // Sets size to the element of source's long array at the index that n0_2.f returns for
        // target.
        this.size = points[n0_2.f(points, target, true)];
    }

    public LruCache() {
    }
}
