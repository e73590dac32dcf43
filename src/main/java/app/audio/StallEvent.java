/*
 * Immutable stall interval in milliseconds. StallTracker reads endMs to trim and count stalls, and
 * endMs minus startMs to sum stall time.
 */
package app.audio;

import app.format.LambdaCache;
import text.FormatUtil;

public final class StallEvent {
    public final long startMs;
    public final long endMs;

    public StallEvent(long startMs, long endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof StallEvent)) {
                return false;
            }
            StallEvent stallEvent = (StallEvent) obj;
            if (this.startMs != stallEvent.startMs || this.endMs != stallEvent.endMs) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        // Combines startMs times 31 with endMs, so equal events always hash alike.
        return Long.hashCode(this.endMs) + (Long.hashCode(this.startMs) * 31);
    }

    public final String toString() {
        // The inner call builds the startMs part first and the outer call appends endMs and the
        // closing parenthesis.
        return LambdaCache.finishWithLong(this.endMs, ")", FormatUtil.startBuilder(this.startMs, "StallEvent(startMs=", ", endMs="));
    }
}
