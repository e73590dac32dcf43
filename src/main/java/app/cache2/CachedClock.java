/*
 * Memoizes the record produced by source, together with the clock reading taken just before
 * loading it. getCached returns the record with its age and reloads once that age exceeds 1000.
 */
package app.cache2;

import kotlin.jvm.functions.Function0;
import app.tvdetails.ViewerActionRef;

public final class CachedClock {
    public static final CeilingState Companion = new CeilingState();
    public final Function0 clock;
    public Object cached;
    public long cachedAt;
    public final ViewerActionRef source;

    public CachedClock(ViewerActionRef source, Function0 clock) {
        this.source = source;
        this.clock = clock;
    }

    // reuses the cached value for up to 1000 clock units before reloading it
    public final synchronized CacheSnapshot getCached() {
        long now = ((Number) this.clock.invoke()).longValue();
        Object it = this.cached;
        if (it != null) {
            long age = now - this.cachedAt;
            // For example, cachedAt 4200 and now 5000 give an age of 800, so the record is reused.
            // A clock reading earlier than cachedAt gives a negative age, which is also reused.
            if (age <= 1000L) {
                return new CacheSnapshot(it, age);
            }
        }
        Object fresh = this.source.invoke();
        this.cached = fresh;
        this.cachedAt = now;
        // For a fresh load, the reported age is the time the load took, floored at 0.
        long l = ((Number) this.clock.invoke()).longValue() - now;
        if (l < 0L) {
            l = 0L;
        }
        return new CacheSnapshot(fresh, l);
    }
}
