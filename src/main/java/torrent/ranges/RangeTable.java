/*
 * A shared table of seven consecutive ranges. For example, ranges[3] spans 4 to 5 with index 3, so
 * each slot's index equals its position.
 */
package torrent.ranges;

public abstract class RangeTable {
    public static final PieceRange[] ranges = {new PieceRange(1, 2, 0), new PieceRange(2, 3, 1), new PieceRange(3, 4, 2), new PieceRange(4, 5, 3), new PieceRange(5, 6, 4), new PieceRange(6, 7, 5), new PieceRange(7, 8, 6)};
}
