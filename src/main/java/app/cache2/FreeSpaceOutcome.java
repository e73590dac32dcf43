/*
 * Immutable result of a free-space check: the usable bytes plus whether eviction completed.
 * Equality and hashing are by value over both fields.
 */
package app.cache2;

public final class FreeSpaceOutcome {
    public final long usableSpaceBytes;
    public final boolean evictionCompleted;

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FreeSpaceOutcome)) {
            return false;
        }
        FreeSpaceOutcome outcome = (FreeSpaceOutcome) other;
        // Byte counts are compared first, and the flag is checked only when they match.
        if (this.usableSpaceBytes != outcome.usableSpaceBytes) {
            return false;
        }
        return this.evictionCompleted == outcome.evictionCompleted;
    }

    @Override
    public final int hashCode() {
        // For example, 0 usable bytes with evictionCompleted true hash to 0 * 31 + 1231 = 1231,
        // because Boolean.hashCode(true) is 1231.
        int result = Long.hashCode(this.usableSpaceBytes);
        int i = result * 31;
        return Boolean.hashCode(this.evictionCompleted) + i;
    }

    @Override
    public final String toString() {
        return "FreeSpaceOutcome(usableSpaceBytes=" + this.usableSpaceBytes + ", evictionCompleted=" + this.evictionCompleted + ')';
    }

    public FreeSpaceOutcome(long usableSpaceBytes, boolean evictionCompleted) {
        this.usableSpaceBytes = usableSpaceBytes;
        this.evictionCompleted = evictionCompleted;
    }

    public final long getUsableSpaceBytes() {
        return this.usableSpaceBytes;
    }

    public final boolean getEvictionCompleted() {
        return this.evictionCompleted;
    }
}
