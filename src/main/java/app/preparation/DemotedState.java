/*
 * A read result whose reason is always SuspectedUndeclaredDolbyVision.
 */
package app.preparation;

public final class DemotedState implements ReadResult {
    /**
     * Any two DemotedState objects compare equal, and hashCode returns that reason's fixed hash,
     * so equality and hashing agree.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DemotedState)) {
            return false;
        }
        DolbyReason dolbyReason = DolbyReason.SuspectedUndeclaredDolbyVision;
        return true;
    }

    public final int hashCode() {
        return DolbyReason.SuspectedUndeclaredDolbyVision.hashCode();
    }

    public final String toString() {
        return "Demoted(reason=" + DolbyReason.SuspectedUndeclaredDolbyVision + ")";
    }
}
