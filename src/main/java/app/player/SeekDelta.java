/*
 * PlayerToggle carrying a seek distance in milliseconds. isAvailable is always true, and equals
 * and hashCode use only deltaMs, so two SeekDelta objects of 10000 are equal while 10000 and
 * -10000 differ.
 */
package app.player;

import text.FormatUtil;

public final class SeekDelta implements PlayerToggle {

    public final long deltaMs;

    @Override
    public final boolean isAvailable() {
        return true;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SeekDelta)) {
            return false;
        }
        SeekDelta seekDelta = (SeekDelta) other;
        return deltaMs == seekDelta.deltaMs;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(deltaMs);
    }

    @Override
    public final String toString() {
        return FormatUtil.format(deltaMs, "Seek(deltaMs=", ")");
    }

    public SeekDelta(final long deltaMs) {
        this.deltaMs = deltaMs;
    }
}
