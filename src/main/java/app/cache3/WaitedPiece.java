/*
 * Immutable record of a piece index with its finished and requested block counts, with value
 * equality over all three.
 */
package app.cache3;

public final class WaitedPiece {
    public final int piece;
    public final int finishedBlocks;
    public final int requestedBlocks;

    /**
     * No rule ties the counts together, so finished may exceed requested, and any value may be
     * negative.
     */
    public WaitedPiece(int piece, int finishedBlocks, int requestedBlocks) {
        this.piece = piece;
        this.finishedBlocks = finishedBlocks;
        this.requestedBlocks = requestedBlocks;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WaitedPiece)) return false;
        WaitedPiece that = (WaitedPiece) o;
        if (piece != that.piece) return false;
        if (finishedBlocks != that.finishedBlocks) return false;
        return requestedBlocks == that.requestedBlocks;
    }

    /**
     * Hash chains piece, finished and requested with multiplier 31, in the same order equals
     * compares them.
     */
    @Override public int hashCode() {
        int hash = Integer.hashCode(piece);
        hash = 31 * hash + Integer.hashCode(finishedBlocks);
        hash = 31 * hash + Integer.hashCode(requestedBlocks);
        return hash;
    }

    @Override public String toString() {
        return "WaitedPiece(piece=" + piece + ", finishedBlocks=" + finishedBlocks + ", requestedBlocks=" + requestedBlocks + ")";
    }
}
