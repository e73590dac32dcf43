/*
 * The last finished-block count seen for a piece, held in piece, and the time that count last
 * changed.
 */
package app.cache3;

public final class PieceMark {
    public final int piece;
    public final long timeMs;

    public PieceMark(int piece, long timeMs) {
        this.piece = piece;
        this.timeMs = timeMs;
    }
}
