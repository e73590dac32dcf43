/*
 * Stateless singleton PlayerToggle that always reports itself available. All instances compare
 * equal and share one fixed hash.
 */
package app.player;

public final class ToggleTrackSelector implements PlayerToggle {
    public static final ToggleTrackSelector INSTANCE;

    static {
        INSTANCE = new ToggleTrackSelector();
    }

    @Override
    public final boolean isAvailable() {
        // true ^ false is true, so availability is unconditional.
        return true ^ false;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ToggleTrackSelector)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return -116396284;
    }

    @Override
    public final String toString() {
        return "ToggleTrackSelector";
    }
}
