/*
 * Switch decision naming the target index and the reason; StallTracker.recordSwitch builds one
 * with toIndex one past the index being left.
 */
package app.audio;

import fallback.FallbackDecision;
import fallback.FallbackReason;

public final class SwitchNode implements FallbackDecision {
    public final int toIndex;
    public final FallbackReason reason;

    public SwitchNode(int i, FallbackReason reason) {
        this.toIndex = i;
        this.reason = reason;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof SwitchNode)) {
                return false;
            }
            SwitchNode switchOp = (SwitchNode) obj;
            // Both the index and the reason must match, and the reason is compared by reference.
            if (this.toIndex != switchOp.toIndex || this.reason != switchOp.reason) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        return this.reason.hashCode() + (Integer.hashCode(this.toIndex) * 31);
    }

    public final String toString() {
        return "SwitchNode(toIndex=" + this.toIndex + ", reason=" + this.reason + ")";
    }
}
