/*
 * BoundClient result of CutPlanner.chooseCut telling where playback continues on the target;
 * equality and hash use only that position.
 */
package app.audio;

public final class Carry implements BoundClient {
    public final long positionMs;

    public Carry(long positionMs) {
        this.positionMs = positionMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof Carry)) {
                return false;
            }
            if (this.positionMs != ((Carry) obj).positionMs) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.positionMs);
    }

    @Override
    public final String toString() {
        // Prints as Carry(positionMs=value).
        return text.FormatUtil.format(positionMs, "Carry(positionMs=", ")");
    }
}
