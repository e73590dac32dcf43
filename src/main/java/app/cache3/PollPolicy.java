/*
 * Fieldless parameter object whose only setting, gapPolls = 300, is a constant in toString; all
 * instances are equal and share the hash of 300.
 */
package app.cache3;

public final class PollPolicy {
    @Override
    public final boolean equals(Object other) {
        return this == other || (other instanceof PollPolicy);
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(300L);
    }

    @Override
    public final String toString() {
        return "Params(gapPolls=300)";
    }
}
