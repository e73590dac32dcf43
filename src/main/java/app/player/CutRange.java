/*
 * A pair of from and to durations in milliseconds, equal only when both match. toString labels it
 * "OtherCut(…)" rather than the class name.
 */
package app.player;

import app.format.LambdaCache;

import text.FormatUtil;

public final class CutRange {
    public final long fromDurationMs;
    public final long toDurationMs;

    public CutRange(long j, long j2) {
        this.fromDurationMs = j;
        this.toDurationMs = j2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CutRange)) {
            return false;
        }
        CutRange cutRange = (CutRange) obj;
        if (this.fromDurationMs != cutRange.fromDurationMs) {
            return false;
        }
        return this.toDurationMs == cutRange.toDurationMs;
    }

    public final int hashCode() {
        // For example, from 1 and to 2 have Long hashes 1 and 2, so the result is 2 + 1×31 = 33.
        return Long.hashCode(this.toDurationMs) + (Long.hashCode(this.fromDurationMs) * 31);
    }

    public final String toString() {
        StringBuilder sb = FormatUtil.startBuilder(this.fromDurationMs, "OtherCut(fromDurationMs=", ", toDurationMs=");
        return LambdaCache.finishWithLong(this.toDurationMs, ")", sb);
    }
}
