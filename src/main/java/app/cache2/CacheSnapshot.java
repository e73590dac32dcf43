/*
 * What CachedClock.getCached returns: the current record (the session store's: a platform clock
 * reading) and its age in clock units (the time since it was loaded, or for a fresh load the time
 * the load took). StateSnapshotProvider reads current.
 */
package app.cache2;

public final class CacheSnapshot {
    public final Object current;
    public final long age;

    public CacheSnapshot(Object current, long age) {
        this.current = current;
        this.age = age;
    }

    public final Object getCurrent() {
        return this.current;
    }

    public final long getAge() {
        return this.age;
    }
}
