/*
 * Immutable triple of a source duration, a target duration and a position, all in milliseconds;
 * equal only when all three fields match.
 */
package app.audio;

import hashing.HashUtil;
import text.FormatUtil;

public final class SwapCut {
    public final long fromDurationMs;
    public final long toDurationMs;
    public final long positionMs;

    public SwapCut(long fromDurationMs, long toDurationMs, long positionMs) {
        this.fromDurationMs = fromDurationMs;
        this.toDurationMs = toDurationMs;
        this.positionMs = positionMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof SwapCut)) {
                return false;
            }
            SwapCut other = (SwapCut) obj;
            if (this.fromDurationMs != other.fromDurationMs) {
                return false;
            }
            if (this.toDurationMs != other.toDurationMs) {
                return false;
            }
            if (this.positionMs != other.positionMs) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // fromDurationMs times 31 is folded with toDurationMs through j.p_2.b and then positionMs
        // is added, so equal triples always hash alike.
        return Long.hashCode(this.positionMs) + HashUtil.mixLong(Long.hashCode(this.fromDurationMs) * 31, 31,
                this.toDurationMs);
    }

    @Override
    public final String toString() {
        // The helper starts the text with fromDurationMs and the label for the next field, and the
        // remaining fields are appended in declaration order.
        StringBuilder k2 = FormatUtil.startBuilder(this.fromDurationMs, "SwapCut(fromDurationMs=", ", toDurationMs=");
        k2.append(this.toDurationMs);
        k2.append(", positionMs=");
        k2.append(this.positionMs);
        k2.append(")");
        return k2.toString();
    }
}
