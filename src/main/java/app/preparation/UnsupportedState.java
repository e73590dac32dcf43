/*
 * A read result that records which SourceCandidate could not be supported.
 */
package app.preparation;

public final class UnsupportedState implements VideoSupport {
    public final UnsupportedReason reason;

    public UnsupportedState(UnsupportedReason sourceCandidate) {
        this.reason = sourceCandidate;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UnsupportedState)) {
            return false;
        }
        // Equality is by reference on reason, which stays consistent with hashCode since the same
        // object always yields the same hash; a null reason makes hashCode throw
        // NullPointerException.
        return this.reason == ((UnsupportedState) obj).reason;
    }

    public final int hashCode() {
        return this.reason.hashCode();
    }

    public final String toString() {
        return "Unsupported(reason=" + this.reason + ")";
    }
}
