/*
 * Position mapper that ProviderThunk passes to the renderers factory; CarryFunction calls its
 * static chooseCut.
 */
package app.audio;

/// Maps a playback position from one playlist to another when swapping.
///
/// - Returns [Carry] with the same position when either duration is not
///   positive or the durations differ by at most [ALIGN_DRIFT_MS].
/// - Returns [OtherCut] when the relative difference exceeds the given threshold.
/// - Otherwise returns [Carry] with the position scaled by the duration ratio.
public final class CutPlanner {
    private static final long ALIGN_DRIFT_MS = 1_000L;

    public static BoundClient chooseCut(
            long fromPositionMs,
            long fromDurationMs,
            long toDurationMs,
            double relativeDriftThreshold) {
        if (fromDurationMs <= 0 || toDurationMs <= 0) {
            return new Carry(fromPositionMs);
        }
        long absDrift = Math.abs(fromDurationMs - toDurationMs);
        if (absDrift <= ALIGN_DRIFT_MS) {
            return new Carry(fromPositionMs);
        }
        // Drift is measured against the longer duration, so it never exceeds 1; for example,
        // 100000 against 90000 gives 0.1.
        double relative = (double) absDrift / Math.max(fromDurationMs, toDurationMs);
        if (relative > relativeDriftThreshold) {
            return new OtherCut(fromDurationMs, toDurationMs);
        }
        // Example: 45000 from 90000 to 100000 with limit 0.2 gives 50000; the product is taken in
        // double, so it cannot overflow long.
        long mapped = kotlin.math.MathKt.roundToLong(
                (double) fromPositionMs * toDurationMs / fromDurationMs);
        return new Carry(mapped);
    }
}
