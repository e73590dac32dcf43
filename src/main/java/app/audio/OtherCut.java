/*
 * BoundClient result of chooseCut when two durations differ too much to scale a position; it keeps
 * both durations and no position.
 */
package app.audio;

public final class OtherCut implements BoundClient {
    public final long fromDurationMs;
    public final long toDurationMs;

    public OtherCut(long fromDurationMs, long toDurationMs) {
        this.fromDurationMs = fromDurationMs;
        this.toDurationMs = toDurationMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof OtherCut)) {
                return false;
            }
            OtherCut other = (OtherCut) obj;
            if (this.fromDurationMs != other.fromDurationMs) {
                return false;
            }
            if (this.toDurationMs != other.toDurationMs) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines fromDurationMs times 31 with toDurationMs, so swapping the two durations
        // usually changes the hash.
        return Long.hashCode(this.toDurationMs)
                + (Long.hashCode(this.fromDurationMs) * 31);
    }

    @Override
    public final String toString() {
        // The inner call builds the fromDurationMs part and the outer call appends toDurationMs
        // and the closing parenthesis.
        return app.format.LambdaCache.finishWithLong(this.toDurationMs, ")",
                text.FormatUtil.startBuilder(this.fromDurationMs, "OtherCut(fromDurationMs=",
                        ", toDurationMs="));
    }
}
