/*
 * A stateless PlayerToggle singleton that is always available. Any CloseTrackSelector equals any
 * other, so comparing with INSTANCE or by type gives the same answer.
 */
package app.player;

public final class CloseTrackSelector implements PlayerToggle {
    public static final CloseTrackSelector INSTANCE = new CloseTrackSelector();

    @Override
    public final boolean isAvailable() {
        return true;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof CloseTrackSelector;
    }

    @Override
    public final int hashCode() {
        // A fixed constant keeps hashCode consistent with type-based equality.
        return -181419580;
    }

    @Override
    public final String toString() {
        return "CloseTrackSelector";
    }
}
