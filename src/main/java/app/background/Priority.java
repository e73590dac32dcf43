/*
 * TorrentHandle.getPiecePriorities maps each native byte back to the constant whose value matches,
 * so only 0 to 7 are accepted.
 */
package app.background;

/**
 * Priority of pieces, with the native byte value of each level.
 */
public enum Priority {
    IGNORE(0),
    LOW(1),
    TWO(2),
    THREE(3),
    DEFAULT(4),
    FIVE(5),
    SIX(6),
    TOP_PRIORITY(7);

    public final byte value;

    Priority(int value) {
        this.value = (byte) value;
    }
}
