/*
 * Wraps one long value. Equality, hashing and the "AuthSessionEpoch(value=…)" text all depend on
 * that value alone.
 */
package auth;

public final class AuthSessionEpoch {
    public final long value;

    public AuthSessionEpoch(long j) {
        this.value = j;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AuthSessionEpoch)) {
            return false;
        }
        return this.value == ((AuthSessionEpoch) obj).value;
    }

    public final int hashCode() {
        return Long.hashCode(this.value);
    }

    public final String toString() {
        return "AuthSessionEpoch(value=" + this.value + ")";
    }
}
