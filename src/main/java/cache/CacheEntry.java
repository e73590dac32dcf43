/*
 * Immutable record of a strongly cached image, its map and its size, used as LruCache values.
 */
package cache;

import app.image.l_2;

import java.util.Map;

public final class CacheEntry {
    public final l_2 value;
    public final Map dependencies;
    public final long size;

    public CacheEntry(l_2 image, Map map, long size) {
        this.value = image;
        this.dependencies = map;
        this.size = size;
    }
}
