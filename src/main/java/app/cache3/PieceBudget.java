/*
 * Keeps a window size that grows by at most two pieces per call while playing, and drops to zero
 * when playback stops, stalls or has no run-ahead time.
 */
package app.cache3;

public final class PieceBudget {

    public static final PieceBudgetCompanion Companion = new PieceBudgetCompanion();

    public long window;
    public final long pieceBytes;

    /**
     * The field is assigned before the check, but a non-positive size still aborts construction
     * with IllegalArgumentException.
     */
    public PieceBudget(long pieceBytes) {
        this.pieceBytes = pieceBytes;
        if (pieceBytes <= 0L) {
            throw new IllegalArgumentException("pieceBytes=" + pieceBytes);
        }
    }

    /**
     * Example with pieceBytes 100, window 50, runAheadTimeMs 300 and offsetBytes 20: half the
     * run-ahead is 150, which reaches one piece, so target is 50 + min(150, 200) = 200; the cap is
     * 20 + 150 = 170, so window becomes 170.
     */
    public static long computeWindow(
        PieceBudget self,
        boolean playing,
        boolean stalled,
        long offsetBytes,
        Long runAheadTimeMs
    ) {
        final long out;
        if (runAheadTimeMs == null || !playing || stalled) {
            out = 0L;
        } else if (runAheadTimeMs < 0L) {
            out = Math.max(0L, runAheadTimeMs + offsetBytes);
        } else {
            final long targetRaw = runAheadTimeMs / 2L;
            final long target;
            if (targetRaw >= self.pieceBytes) {
                final long desired =
                    self.window + Math.min(targetRaw, 2L * self.pieceBytes);
                target = desired;
            } else {
                target = self.window;
            }
            out = Math.min(target, Math.max(0L, offsetBytes + targetRaw));
        }
        self.window = out;
        self.window = Math.min(Long.MAX_VALUE, out < 0L ? 0L : out);
        return self.window;
    }
}
