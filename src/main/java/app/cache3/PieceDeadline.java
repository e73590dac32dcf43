/*
 * Piece index paired with a deadline in milliseconds, both ints, compared and hashed as a value;
 * nothing checks for negative indices or deadlines.
 */
package app.cache3;

import text.FormatUtil;

public final class PieceDeadline {
    public final int piece;
    public final int deadlineMs;

    public PieceDeadline(int piece, int deadlineMs) {
        this.piece = piece;
        this.deadlineMs = deadlineMs;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PieceDeadline)) return false;
        PieceDeadline deadline = (PieceDeadline) other;
        if (this.piece != deadline.piece) return false;
        return this.deadlineMs == deadline.deadlineMs;
    }

    @Override
    public final int hashCode() {
        // Hash is piece times 31 plus deadline, following equals, which needs both fields to
        // match.
        int hash = Integer.hashCode(this.piece) * 31;
        return Integer.hashCode(this.deadlineMs) + hash;
    }

    @Override
    public final String toString() {
        return FormatUtil.formatPair(this.piece, this.deadlineMs, "PieceDeadline(piece=", ", deadlineMs=", ")");
    }
}
