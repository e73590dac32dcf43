/*
 * Wraps one position in milliseconds; equality and hashing use that field alone. toString prints
 * "Carry(positionMs=…)" rather than the class name.
 */
package app.player;

import text.FormatUtil;

public final class CarryPosition {
    public final long positionMs;

    public CarryPosition(long j) {
        this.positionMs = j;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CarryPosition)) {
            return false;
        }
        return this.positionMs == ((CarryPosition) obj).positionMs;
    }

    public final int hashCode() {
        return Long.hashCode(this.positionMs);
    }

    public final String toString() {
        return FormatUtil.format(this.positionMs, "Carry(positionMs=", ")");
    }
}
