/*
 * Immutable triple of start, end and index, all fixed once by the constructor.
 */
package torrent.ranges;

public final class PieceRange {
    public final int end;
    public final int index;
    public final int start;

    public PieceRange(int start, int end, int index) {
        this.start = start;
        this.end = end;
        this.index = index;
    }
}
