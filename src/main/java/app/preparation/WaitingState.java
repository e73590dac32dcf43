/*
 * Marks a waiting brake action, with equality based solely on noData.
 */
package app.preparation;

public final class WaitingState implements BrakeAction {
    public final boolean noData;

    public WaitingState(boolean noData) {
        this.noData = noData;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WaitingState)) {
            return false;
        }
        // Two instances are equal exactly when their noData flags match, which agrees with
        // hashCode, computed from the same flag.
        return this.noData == ((WaitingState) obj).noData;
    }

    public final int hashCode() {
        return Boolean.hashCode(this.noData);
    }

    public final String toString() {
        return "Waiting(noData=" + this.noData + ")";
    }
}
