/*
 * A read result whose reason is always SuspectedUndeclaredDolbyVision.
 */
package app.preparation;

public final class DemotedState implements VideoSupport {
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
        DemotionReason dolbyReason = DemotionReason.SuspectedUndeclaredDolbyVision;
        return true;
    }

    public final int hashCode() {
        return DemotionReason.SuspectedUndeclaredDolbyVision.hashCode();
    }

    public final String toString() {
        return "Demoted(reason=" + DemotionReason.SuspectedUndeclaredDolbyVision + ")";
    }
}
