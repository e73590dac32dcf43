/*
 * One reading per peer in RefaultTracker: the sample time, the download byte counter kept in
 * pages, and whether blocks were queued.
 */
package app.cache3;

public final class CounterSample {
    public final long timeMs;
    public final long pages;
    public final boolean active;

    public CounterSample(long timeMs, long pages, boolean active) {
        this.timeMs = timeMs;
        this.pages = pages;
        this.active = active;
    }
}
