/*
 * Contract for the strong image store that CacheLookup queries first and clears stale keys from.
 */
package cache;

import app.image.l_2;

import java.util.Map;
import java.util.Set;

public interface CacheStore {

    /**
     * Returns null on a miss, which sends CacheLookup on to the weak index.
     */
    c_2 get2(b_2 key);

    void put2(b_2 key, l_2 value, Map map, long weight);

    boolean remove2(b_2 key);

    void clear();

    void trimTo(long size);

    long maxSize();

    long size2();

    Set keys();
}
