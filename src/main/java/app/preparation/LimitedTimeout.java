/*
 * A positive timeout in milliseconds that marks a state.
 */
package app.preparation;

import text.FormatUtil;
import hashing.HashUtil;

public final class LimitedTimeout implements StateMarker {
    public final long ms;

    public LimitedTimeout(long ms) {
        this.ms = ms;
        // Zero or negative values make the constructor throw IllegalArgumentException with ms
        // formatted into the message, so no instance with a non-positive ms can exist.
        if (ms <= 0) {
            throw new IllegalArgumentException(HashUtil.format(ms, "срок ожидания должен быть положительным: ").toString());
        }
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LimitedTimeout)) {
            return false;
        }
        // Instances are equal exactly when ms matches, and hashCode uses Long.hashCode of that
        // same value.
        return this.ms == ((LimitedTimeout) obj).ms;
    }

    public final int hashCode() {
        return Long.hashCode(this.ms);
    }

    public final String toString() {
        return FormatUtil.format(this.ms, "Limited(ms=", ")");
    }
}
