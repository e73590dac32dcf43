/*
 * Wraps one immutable long; instances are equal exactly when their values match, and hashCode
 * comes from Long.hashCode so the two stay consistent.
 */
package app.cache2;

import text.FormatUtil;

public final class Bytes2 implements BaseLoadControlConfig {
    public final long value;

    public Bytes2(long value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Only a Bytes2 can compare equal; another BaseLoadControlConfig with the same value does
        // not.
        if (!(obj instanceof Bytes2)) {
            return false;
        }
        return this.value == ((Bytes2) obj).value;
    }

    @Override
    public final int hashCode() {
        long value = this.value;
        return Long.hashCode(value);
    }

    @Override
    public final String toString() {
        return FormatUtil.format(this.value, "Bytes(value=", ")");
    }

}
