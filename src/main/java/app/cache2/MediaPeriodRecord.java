/*
 * A record that CachedClock memoizes: whatever its source (a ViewerActionRef kind) loads. The clock
 * reads nothing of it; CacheSnapshot hands it back as current, with its age.
 */
package app.cache2;

public interface MediaPeriodRecord {
}
