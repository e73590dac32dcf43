/*
 * Watches a single wait from a start time, keeping the highest progress value seen and when it
 * last grew. Each observe call updates that record and then reports a verdict. Deadline means 90 s
 * have passed since the start, NoProgress means 10 s have passed with no growth, and Continue
 * covers everything else.
 */
package app.cache3;

/**
 * Watchdog for one wait: [ProgressVerdict.Deadline] once the hard wall since the
 * start has passed, [ProgressVerdict.NoProgress] once progress has not grown for
 * the idle wall, [ProgressVerdict.Continue] otherwise.
 */
public final class ProgressWatchdog {

    private static final long TIMEOUT_MS = 90000L;
    private static final long IDLE_MS = 10000L;

    public final long startMs;
    public long bestProgress;
    public long bestProgressMs;

    public ProgressWatchdog(long startMs) {
        this.startMs = startMs;
        // Long.MIN_VALUE marks that nothing has been observed yet. The idle clock starts at
        // startMs.
        this.bestProgress = Long.MIN_VALUE;
        this.bestProgressMs = startMs;
    }

    /** The first observation only records the progress; later growth also resets the idle clock. */
    public ProgressVerdict observe(long nowMs, long progress) {
        // The first observation sets the baseline but does not move bestProgressMs. For example,
        // with start 0, observe(10000, 7) followed by observe(10000, 7) gives NoProgress.
        if (bestProgress == Long.MIN_VALUE) {
            bestProgress = progress;
        } else if (progress > bestProgress) {
            bestProgress = progress;
            bestProgressMs = nowMs;
        }

        // The deadline is checked before idleness, so at 90 s Deadline wins even while progress is
        // still growing.
        if (nowMs - startMs >= TIMEOUT_MS) return ProgressVerdict.Deadline;
        if (nowMs - bestProgressMs >= IDLE_MS) return ProgressVerdict.NoProgress;
        return ProgressVerdict.Continue;
    }
}
