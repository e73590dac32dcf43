/*
 * Immutable SelectionState carrying one audio index. equals and hashCode use only that int, so two
 * AudioIndex objects with index 2 are equal and hash alike. An AudioIndex never equals a
 * SourceIndex with the same number.
 */
package app.player;

public final class AudioIndex implements SelectionState {

    public final int index;

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AudioIndex)) {
            return false;
        }
        AudioIndex audioIndex = (AudioIndex) other;
        return index == audioIndex.index;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(index);
    }

    @Override
    public final String toString() {
        return text.FormatUtil.format(index, "Audio(index=", ")");
    }

    public AudioIndex(final int index) {
        this.index = index;
    }
}
