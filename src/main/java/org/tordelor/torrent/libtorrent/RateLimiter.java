/*
 * Lets at most one value through per intervalMs window. The newest held-back value is kept in
 * pending and the time of the last applied value in lastTime.
 */
package org.tordelor.torrent.libtorrent;

public final class RateLimiter {
    public long lastTime;
    public boolean flag;
    public Long pending;
    public boolean throttled;
    public final long intervalMs;

    public RateLimiter(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    /**
     * Applies the value right away when allowed; otherwise keeps it pending and schedules
     * one delayed run for the rest of the interval.
     */
    public final Action acquire(long now, long value) {
        long elapsed = now - this.lastTime;
        // flag stays false until the first apply, so the first call always passes. For example,
        // with intervalMs 1000, lastTime 200 and now 500, elapsed is 300 and the call returns
        // ScheduleOp(700). acquire never resets throttled, so later calls get DeniedDecision while
        // still overwriting pending.
        if (this.throttled || (this.flag && elapsed < this.intervalMs)) {
            this.pending = value;
            if (this.throttled) {
                return DeniedDecision.INSTANCE;
            }
            this.throttled = true;
            long delay = this.intervalMs - elapsed < 0L ? 0L : this.intervalMs - elapsed;
            return new ScheduleOp(delay);
        }
        this.flag = true;
        this.lastTime = now;
        this.pending = null;
        return new ApplyOp(value);
    }
}
