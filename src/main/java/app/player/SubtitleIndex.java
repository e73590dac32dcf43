/*
 * Immutable SelectionState wrapping one subtitle index. equals accepts only another SubtitleIndex
 * with the same int, and hashCode is Integer.hashCode of it, so equal objects always share a hash,
 * as hash-based collections require.
 */
package app.player;

public final class SubtitleIndex implements SelectionState {

    public final int index;

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SubtitleIndex)) {
            return false;
        }
        SubtitleIndex subtitleIndex = (SubtitleIndex) other;
        return index == subtitleIndex.index;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(index);
    }

    @Override
    public final String toString() {
        return text.FormatUtil.format(index, "Subtitle(index=", ")");
    }

    public SubtitleIndex(final int index) {
        this.index = index;
    }
}
