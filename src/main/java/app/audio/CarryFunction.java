/*
 * One-argument function that maps a Long position between two durations with CutPlanner.chooseCut
 * and returns the mapped position as a Long.
 */
package app.audio;

public final class CarryFunction implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final long fromDurationMs;
    public final long toDurationMs;

    public CarryFunction(int mode, long fromDurationMs, long toDurationMs) {
        this.mode = mode;
        this.fromDurationMs = fromDurationMs;
        this.toDurationMs = toDurationMs;
    }

    @Override
    public final Object invoke(Object value) {
        int mode = this.mode;
        long fromDurationMs = this.fromDurationMs;
        long toDurationMs = this.toDurationMs;
        long positionMs = ((Long) value).longValue();
        switch (mode) {
            case 0:
                // Mode 0 caps relative drift at 0.05, and the cast to Carry holds only when
                // chooseCut does not return an OtherCut.
                Carry cut = (Carry) CutPlanner.chooseCut(positionMs, fromDurationMs, toDurationMs, 0.05d);
                return Long.valueOf(cut.positionMs);
            default:
                // Relative drift never exceeds 1, so with Double.MAX_VALUE as the limit chooseCut
                // always yields a Carry.
                Carry carry = (Carry) CutPlanner.chooseCut(positionMs, fromDurationMs, toDurationMs, Double.MAX_VALUE);
                return Long.valueOf(carry.positionMs);
        }
    }
}
