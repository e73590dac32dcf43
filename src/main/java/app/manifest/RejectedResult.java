/*
 * ManifestStateSource for a rejected manifest: it carries the rejection reason and never supplies
 * an accepted state.
 */
package app.manifest;

public final class RejectedResult implements UpdateAvailability {
    public final RejectionReason reason;

    public RejectedResult(RejectionReason reason) {
        this.reason = reason;
    }

    @Override
    public final AcceptedManifestState getState() {
        // Always null, because a rejection has no accepted state, so callers must handle null.
        return null;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RejectedResult)) return false;
        RejectedResult other = (RejectedResult) o;
        return reason == other.reason;
    }

    @Override
    public final int hashCode() {
        return reason.hashCode();
    }

    @Override
    public final String toString() {
        // Produces the same text as RejectedOutcome, so printed output does not tell the two
        // classes apart.
        return "Rejected(reason=" + reason + ")";
    }
}
