/*
 * Immutable record of a strongly cached image, its map and its size, used as LruCache values.
 */
package cache;

import coil3.Image;

import java.util.Map;

public final class CacheEntry {
    public final Image value;
    public final Map dependencies;
    public final long size;

    public CacheEntry(Image image, Map map, long size) {
        this.value = image;
        this.dependencies = map;
        this.size = size;
    }
}
