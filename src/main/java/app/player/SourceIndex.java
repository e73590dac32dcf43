/*
 * Immutable SelectionState holding one source index. Equality and hashing compare only that int,
 * so SourceIndex(1) equals another SourceIndex(1) but not an AudioIndex(1), because equals first
 * requires the same class.
 */
package app.player;

public final class SourceIndex implements SelectionState {

    public final int index;

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SourceIndex)) {
            return false;
        }
        SourceIndex sourceIndex = (SourceIndex) other;
        return index == sourceIndex.index;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(index);
    }

    @Override
    public final String toString() {
        return text.FormatUtil.format(index, "Source(index=", ")");
    }

    public SourceIndex(final int index) {
        this.index = index;
    }
}
