/*
 * Install outcome for an update that was refused, carrying its RejectionReason. Whether it is
 * finished and its Available status are both computed by ComposeUtils helpers given this instance.
 */
package app.update;

import app.content.ComposeUtils;
import app.manifest.Available;
import app.manifest.RejectionReason;

public final class Rejected implements InstallResult {
    public final RejectionReason reason;

    public Rejected(RejectionReason rejectionReason) {
        this.reason = rejectionReason;
    }

    @Override
    public final boolean isFinished() {
        return ComposeUtils.isExpired(this);
    }

    @Override
    public final Available toStatus() {
        return ComposeUtils.getPlayableState(this);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Rejected)) {
            return false;
        }
        Rejected rejected = (Rejected) obj;
        // Reasons are compared with ==, so two results are equal only when they hold the very same
        // reason object.
        return this.reason == rejected.reason;
    }

    @Override
    public final int hashCode() {
        return this.reason.hashCode();
    }

    @Override
    public final String toString() {
        return "Rejected(reason=" + this.reason + ")";
    }
}
