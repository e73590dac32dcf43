/*
 * Holds a loader, a time-to-live in nanoseconds and a last-update time that is volatile so other
 * threads see each write.
 */
package app.torrent2;

public final class ExpiringValue {
    public static final ExpiringValueCompanion Companion = new ExpiringValueCompanion();

    public final kotlin.jvm.functions.Function0 loader;
    public final long ttlNanos;

    public volatile long lastUpdated;

    public ExpiringValue(long ttlNanos, kotlin.jvm.functions.Function0 loader) {
        this.ttlNanos = ttlNanos;
        this.loader = loader;
    }
}
