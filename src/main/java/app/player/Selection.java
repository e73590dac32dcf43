/*
 * Immutable record of one selection. It holds an opening counter, the DrawTarget it came from,
 * start and current positions in milliseconds, the duration, and whether it has moved.
 * SelectionHolder creates it with moved false and rebuilds it through copy.
 */
package app.player;

import text.FormatUtil;
import hashing.HashUtil;

public final class Selection {
    public final long opening;
    public final DrawTarget origin;
    public final long startMs;
    public final long positionMs;
    public final long durationMs;
    public final boolean moved;

    public Selection(long opening, DrawTarget origin, long startMs, long positionMs, long durationMs, boolean moved) {
        this.opening = opening;
        this.origin = origin;
        this.startMs = startMs;
        this.positionMs = positionMs;
        this.durationMs = durationMs;
        this.moved = moved;
    }

    // Bit 0x10 of mask keeps the current duration, bit 0x20 keeps the current moved flag.
    public static Selection copy(Selection selection, long startMs, long positionMs, long newDurationMs, int mask) {
        // opening and origin are never taken from the arguments, so a copy keeps the identity of
        // the selection it came from.
        long opening = selection.opening;
        DrawTarget origin = selection.origin;
        long durationMs = (mask & 16) != 0 ? selection.durationMs : newDurationMs;
        // With bit 0x20 clear, copy always marks the selection as moved; only a set bit keeps the
        // old flag. For example, mask 35 (0x23) keeps moved and takes newDurationMs, because 0x10
        // is clear.
        boolean moved = (mask & 32) != 0 ? selection.moved : true;
        return new Selection(opening, origin, startMs, positionMs, durationMs, moved);
    }

    /**
     * With isPlaybackMoved this forms a split that never overlaps. When origin is not Playback,
     * both return false.
     */
    public final boolean isPlaybackIdle() {
        return origin == DrawTarget.Playback && !moved;
    }

    public final boolean isPlaybackMoved() {
        return origin == DrawTarget.Playback && moved;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Selection)) {
            return false;
        }
        // All six fields are compared, and they are the same ones hashCode mixes, so equal
        // selections hash equally.
        Selection other = (Selection) obj;
        if (opening != other.opening) {
            return false;
        }
        if (origin != other.origin) {
            return false;
        }
        if (startMs != other.startMs) {
            return false;
        }
        if (positionMs != other.positionMs) {
            return false;
        }
        if (durationMs != other.durationMs) {
            return false;
        }
        if (moved != other.moved) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int hashCode = Long.hashCode(opening) * 31;
        int hashCode2 = (this.origin.hashCode() + hashCode) * 31;
        // The fields are combined in the order opening, origin, startMs, positionMs, durationMs,
        // and the moved hash is added last.
        return Boolean.hashCode(this.moved) + HashUtil.mixLong(HashUtil.mixLong(HashUtil.mixLong(hashCode2, 31, this.startMs), 31, this.positionMs), 31, this.durationMs);
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("Selection(opening=");
        builder.append(this.opening);
        builder.append(", origin=");
        builder.append(this.origin);
        FormatUtil.appendLabeled(builder, ", startMs=", this.startMs, ", positionMs=");
        builder.append(this.positionMs);
        FormatUtil.appendLabeled(builder, ", durationMs=", this.durationMs, ", moved=");
        return builder.append(this.moved).append(")").toString();
    }
}
