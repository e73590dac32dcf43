/*
 * Terminal StreamState that records the DeadReason for which the stream died.
 */
package app.cache3;

public record DeadState(
    DeadReason reason
) implements StreamState {

    @Override
    public String toString() {
        return "Dead(reason=" + reason + ")";
    }
}
