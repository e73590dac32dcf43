/*
 * An immutable record of position, duration, buffered amount and allocated bytes, with value
 * equality over all four fields.
 */
package app.player;

import hashing.HashUtil;

import app.format.LambdaCache;

import text.FormatUtil;

public final class PlayerStop {
    public final long positionMs;
    public final long durationMs;
    public final long bufferedMs;
    public final long allocatedBytes;

    public PlayerStop(long j, long j2, long j3, long j4) {
        this.positionMs = j;
        this.durationMs = j2;
        this.bufferedMs = j3;
        this.allocatedBytes = j4;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlayerStop)) {
            return false;
        }
        PlayerStop playerStop = (PlayerStop) obj;
        if (this.positionMs != playerStop.positionMs) {
            return false;
        }
        if (this.durationMs != playerStop.durationMs) {
            return false;
        }
        if (this.bufferedMs != playerStop.bufferedMs) {
            return false;
        }
        return this.allocatedBytes == playerStop.allocatedBytes;
    }

    public final int hashCode() {
        // Position, duration and buffered are chained through HashUtil.combine with 31, then the
        // allocatedBytes hash is added. Every field that equals compares feeds in, so equal
        // records hash alike.
        return Long.hashCode(this.allocatedBytes) + HashUtil.combine(HashUtil.combine(Long.hashCode(this.positionMs) * 31, 31, this.durationMs), 31, this.bufferedMs);
    }

    /**
     * Produces "PlayerStop(positionMs=…, durationMs=…, bufferedMs=…, allocatedBytes=…)" in field
     * order.
     */
    public final String toString() {
        StringBuilder sb = FormatUtil.startBuilder(this.positionMs, "PlayerStop(positionMs=", ", durationMs=");
        sb.append(this.durationMs);
        FormatUtil.appendLongBetween(sb, ", bufferedMs=", this.bufferedMs, ", allocatedBytes=");
        return LambdaCache.finishWithLong(this.allocatedBytes, ")", sb);
    }
}
