/*
 * Immutable result of a sweep over the pieces. It computes nothing itself: it only carries the
 * limit, the kept band, the ahead size, the cut counts and the list of outside pieces, and formats
 * them for logs.
 */
package app.cache3;

import java.util.List;

/** Sweep breakdown over the pieces: limits, band, cut counts and the pieces left outside. */
public record BufferPlan(
    long limitBytes,
    int keepFromPiece,
    long aheadBytes,
    int windowEnd,
    int bandPieces,
    boolean aheadOverBudget,
    int behindCutPieces,
    int outsidePieces,
    List<Integer> outside
) {

    @Override
    public String toString() {
        // windowEnd is printed under the shorter label wEnd. The outside list is printed through
        // its own toString.
        return "Plan(limitBytes=" + limitBytes
                + ", keepFromPiece=" + keepFromPiece
                + ", aheadBytes=" + aheadBytes
                + ", wEnd=" + windowEnd
                + ", bandPieces=" + bandPieces
                + ", aheadOverBudget=" + aheadOverBudget
                + ", behindCutPieces=" + behindCutPieces
                + ", outsidePieces=" + outsidePieces
                + ", outside=" + outside
                + ")";
    }
}
