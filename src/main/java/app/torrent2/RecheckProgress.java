/*
 * Value pair of a checked-progress figure and a finished-piece count, compared by value.
 * RecheckTracker compares successive instances to decide whether progress has stalled.
 */
package app.torrent2;

import text.FormatUtil;

public final class RecheckProgress {
    public final int checkedPpm;
    public final int finishedPieces;

    public RecheckProgress(int checkedPpm, int finishedPieces) {
        this.checkedPpm = checkedPpm;
        this.finishedPieces = finishedPieces;
    }

    @Override
    public final boolean equals(Object object) {
        return this == object || object instanceof RecheckProgress
                && this.checkedPpm == ((RecheckProgress) object).checkedPpm
                && this.finishedPieces == ((RecheckProgress) object).finishedPieces;
    }

    @Override
    public final int hashCode() {
        // Computed as finishedPieces + checkedPpm*31. For example, (500, 3) hashes to 15503.
        return Integer.hashCode(this.finishedPieces) + Integer.hashCode(this.checkedPpm) * 31;
    }

    @Override
    public final String toString() {
        // Builds the text from both ints and the three literal pieces through FormatUtil.concat.
        return FormatUtil.concat(this.checkedPpm, this.finishedPieces, "RecheckProgress(checkedPpm=", ", finishedPieces=", ")");
    }
}
