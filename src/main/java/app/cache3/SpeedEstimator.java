/*
 * Turns a stream of per-step speed samples into a windowed average and a debounced verdict. Each
 * addSample call slides the window, averages it and classifies the average against the expected
 * rate. A verdict becomes stable only after enough equal classifications in a row. Both the stable
 * verdict and the pending run carry over between calls.
 */
package app.cache3;

import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;

/**
 * Averages the last [WINDOW] speed samples. Once the window is full, the average
 * is judged against the expected rate: silence or an unknown rate clears the
 * verdict, a rate inside the band keeps it, and [PlaybackWatcher.Enough] or
 * [PlaybackWatcher.NotEnough] becomes the stable verdict only after
 * [STABLE_STEPS] equal steps in a row.
 */
public final class SpeedEstimator {

    private static final int WINDOW = 10;
    private static final double SURPLUS_GOAL = 1.2;
    private static final int STABLE_STEPS = 10;

    public final Long expectedBytesPerSec;
    public final ArrayDeque samples;
    public PlaybackWatcher stableVerdict;
    public PlaybackWatcher pendingVerdict;
    public int pendingCount;

    public SpeedEstimator(Long expectedBytesPerSec) {
        this.expectedBytesPerSec = expectedBytesPerSec;
        this.samples = new ArrayDeque(WINDOW + 1);
    }

    public SpeedReading addSample(long bytesPerSec) {
        // Zero samples that arrive before the window holds anything are ignored. They report speed
        // 0 and leave the window and the verdict state untouched.
        if (samples.isEmpty() && bytesPerSec == 0) return new SpeedReading(0L, stableVerdict);
        samples.addLast(bytesPerSec);
        // The window keeps only the last WINDOW samples by dropping the oldest one after the new
        // one is added.
        if (samples.size() > WINDOW) samples.removeFirst();
        // Integer division truncates, so samples summing to 25 over 10 entries average 2.
        long average = CollectionsKt.sumOfLong(samples) / samples.size();
        CleanupAction raw;
        // No judgment is made until exactly WINDOW samples are held, or while there is no expected
        // rate.
        if (samples.size() != WINDOW || expectedBytesPerSec == null) {
            raw = null;
        } else {
            long expected = expectedBytesPerSec;
            if (average == 0) {
                raw = CleanupAction.Silent;
            } else if (average >= expected * SURPLUS_GOAL) {
                raw = CleanupAction.Enough;
            } else if (average < expected) {
                raw = CleanupAction.NotEnough;
            } else {
                raw = CleanupAction.InBand;
            }
        }
        // A partial window, an unknown rate or silence wipes both the stable and the pending
        // verdict, so the next verdict needs a fresh run of STABLE_STEPS.
        if (raw == null || raw == CleanupAction.Silent) {
            stableVerdict = null;
            pendingVerdict = null;
            pendingCount = 0;
        } else if (raw != CleanupAction.InBand) {
            PlaybackWatcher verdict = switch (raw) {
                case Enough -> PlaybackWatcher.Enough;
                case NotEnough -> PlaybackWatcher.NotEnough;
                default -> throw new IllegalStateException();
            };
            // A different verdict restarts the run at 1. For example, 9 NotEnough steps followed
            // by one Enough leave pendingCount at 1.
            if (verdict == pendingVerdict) {
                pendingCount += 1;
            } else {
                pendingVerdict = verdict;
                pendingCount = 1;
            }
            // The stable verdict switches only once the run reaches 10. Because the count keeps
            // growing past 10, re-reaching the threshold has no further effect.
            if (verdict != stableVerdict && pendingCount >= STABLE_STEPS) {
                stableVerdict = verdict;
            }
        }
        return new SpeedReading(average, stableVerdict);
    }
}
