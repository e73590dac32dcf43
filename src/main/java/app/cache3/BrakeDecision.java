/*
 * Immutable pair of a BrakeAction for pacing the fetcher and a flag for waiting on a punch.
 */
package app.cache3;

/** Fetcher pacing: the [action] to take and whether it is waiting for a punch. */
public record BrakeDecision(
    BrakeAction action,
    boolean waitingForPunch
) {

    @Override
    public String toString() {
        return "BrakeDecision(action=" + action + ", waitingForPunch=" + waitingForPunch + ")";
    }
}
