/*
 * Holds a piece count, an anchor time and a stopped flag, and hands out a Credit snapshot of them,
 * taken under the instance lock, with a duration the caller supplies.
 */
package app.cache3;

public final class PollTracker {

    public static final PollTrackerCompanion Companion = new PollTrackerCompanion();

    public long anchorMs;
    public int pieceCount;
    public boolean stopped;

    /** Snapshot of the current state; the duration reads as zero once stopped. */
    public synchronized Credit snapshot(long durationMs) {
        long ms = stopped ? 0L : durationMs;
        return new Credit(pieceCount, ms, stopped);
    }
}
