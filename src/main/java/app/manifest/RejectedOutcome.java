/*
 * ManifestOutcome that records why a manifest was rejected, compared by its reason alone.
 */
package app.manifest;

public final class RejectedOutcome implements ManifestOutcome {
    public final RejectionReason reason;

    public RejectedOutcome(RejectionReason reason) {
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RejectedOutcome)) return false;
        RejectedOutcome other = (RejectedOutcome) o;
        // Compares reasons by reference, so two outcomes are equal only when they hold the same
        // reason object.
        return reason == other.reason;
    }

    @Override
    public final int hashCode() {
        // Throws NullPointerException when reason is null.
        return reason.hashCode();
    }

    @Override
    public final String toString() {
        return "Rejected(reason=" + reason + ")";
    }
}
