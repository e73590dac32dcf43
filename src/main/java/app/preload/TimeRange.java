/*
 * Holds a fixed start and end time in microseconds, plus a mutable last-seen time and position;
 * the last-seen time starts out unset.
 */
package app.preload;

public final class TimeRange {
    public final long startUs;

    public final long endUs;

    public long lastTimeUs;

    public long position;

    public TimeRange(long startUs, long endUs) {
        this.startUs = startUs;
        this.endUs = endUs;
        // Long.MIN_VALUE + 1 marks the time as not yet set.
        this.lastTimeUs = -9223372036854775807L;
    }
}
