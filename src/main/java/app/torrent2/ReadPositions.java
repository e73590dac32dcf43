/*
 * Value holding a main byte cursor and a list of further cursors, compared by value including the
 * list's contents.
 */
package app.torrent2;

public final class ReadPositions {
    public final long cursorBytes;
    /**
     * Raw ArrayList that equals and hashCode call directly, so it must not be null. Lists are
     * compared element by element through ArrayList.equals.
     */
    public final java.util.ArrayList<Long> materialCursors;

    public ReadPositions(long cursorBytes, java.util.ArrayList<Long> materialCursors) {
        this.cursorBytes = cursorBytes;
        this.materialCursors = materialCursors;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            return other instanceof ReadPositions
                    && this.cursorBytes == ((ReadPositions) other).cursorBytes
                    && this.materialCursors.equals(((ReadPositions) other).materialCursors);
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        return this.materialCursors.hashCode() + Long.hashCode(this.cursorBytes) * 31;
    }

    @Override
    public final String toString() {
        return "Positions(cursorBytes=" + this.cursorBytes + ", materialCursorsBytes=" + this.materialCursors + ")";
    }
}
