/*
 * The companion of CachedClock (CachedClock.Companion). The clock keeps no shared state of its own:
 * each CachedClock holds its record, the reading it was taken at and its source.
 */
package app.cache2;

public final class CeilingState {
}
