/*
 * Turns byte and piece positions into a PressureState, clamping most differences at zero and
 * capping two totals by the end-to-start span when an end is known.
 */
package app.cache3;

public final class PlanBuilder {

    public static PressureState buildPlan(
        long returnBytes,
        long runAheadBytes,
        Long endBytes,
        long startBytes,
        long deliveryGapBytes,
        long lastPieceIndex,
        long firstPieceIndex,
        long window
    ) {
        // Example: return 1000, run-ahead 400, no end, start 0, gap 500, window 200, pieces 10 and
        // 4 give 600, 900, 1300, 6 and 1000 - 10 - 396 = 594; the third value is never clamped at
        // zero.
        return new PressureState(
            returnBytes - runAheadBytes >= 0L ? returnBytes - runAheadBytes : 0L,
            Math.min(endBytes != null ? endBytes - startBytes : Long.MAX_VALUE, deliveryGapBytes - window + (returnBytes - runAheadBytes >= 0L ? returnBytes - runAheadBytes : 0)),
            Math.min(endBytes != null ? endBytes - startBytes : Long.MAX_VALUE, deliveryGapBytes - window + returnBytes),
            lastPieceIndex - firstPieceIndex >= 0L ? lastPieceIndex - firstPieceIndex : 0,
            returnBytes - lastPieceIndex - (runAheadBytes - firstPieceIndex) >= 0L ? returnBytes - lastPieceIndex - (runAheadBytes - firstPieceIndex) : 0,
            new PlanInputs(returnBytes, runAheadBytes, startBytes, deliveryGapBytes, lastPieceIndex, firstPieceIndex, window)
        );
    }
}
