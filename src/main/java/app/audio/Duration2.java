/*
 * LoadRequest carrying one duration in milliseconds, equal to another only when the durations
 * match.
 */
package app.audio;

public final class Duration2 implements LoadRequest {
    public final long durationMs;

    public Duration2(long durationMs) {
        this.durationMs = durationMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof Duration2)) {
                return false;
            }
            if (this.durationMs != ((Duration2) obj).durationMs) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.durationMs);
    }

    @Override
    public final String toString() {
        // The printed label is Duration, without the 2, so log output does not show the class
        // name.
        return text.FormatUtil.format(durationMs, "Duration(durationMs=", ")");
    }
}
