/*
 * Value pairing a time in milliseconds with an array of longs; it is hashed over the array
 * contents and printed with a fixed censored flag.
 */
package app.cache3;

import java.util.Arrays;

public final class Sample {
    public final long timeMs;
    public final long[] values;

    public Sample(long timeMs, long[] values) {
        this.timeMs = timeMs;
        this.values = values;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Sample)) return false;

        Sample sample = (Sample) other;
        return this.timeMs == sample.timeMs && Arrays.equals(this.values, sample.values);
    }

    @Override
    public final int hashCode() {
        // Hashes the time, then the array contents through Arrays.hashCode, then adds
        // Boolean.hashCode(false), the same constant flag that toString prints as censored=false.
        int hash = Long.hashCode(this.timeMs) * 31;
        hash = (Arrays.hashCode(this.values) + hash) * 31;
        return Boolean.hashCode(false) + hash;
    }

    @Override
    public final String toString() {
        String arrayString = Arrays.toString(this.values);
        // The text is labelled Point and renders the array through Arrays.toString, which prints a
        // null array as null.
        return "Point(at=" + this.timeMs + ", values=" + arrayString + ", censored=false)";
    }
}
