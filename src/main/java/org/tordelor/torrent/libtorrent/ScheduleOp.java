/*
 * An immutable Action that carries a delay in milliseconds. Equality, hashCode and toString all
 * come from that single delay value.
 */
package org.tordelor.torrent.libtorrent;

public final class ScheduleOp implements Action {
    public final long delayMs;

    public ScheduleOp(long delayMs) {
        this.delayMs = delayMs;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            return (other instanceof ScheduleOp) && this.delayMs == ((ScheduleOp) other).delayMs;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.delayMs);
    }

    @Override
    public final String toString() {
        return "Schedule(delayMs=" + this.delayMs + ")";
    }
}
