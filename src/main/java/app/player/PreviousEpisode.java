/*
 * Stateless PlayerToggle with one shared INSTANCE. isAvailable is always true, every
 * PreviousEpisode compares equal and all share one fixed hash code, so even a separately
 * constructed object behaves like INSTANCE.
 */
package app.player;

public final class PreviousEpisode implements PlayerToggle {
    public static final PreviousEpisode INSTANCE = new PreviousEpisode();

    @Override
    public final boolean isAvailable() {
        return true;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PreviousEpisode)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return 423776690;
    }

    @Override
    public final String toString() {
        return "PreviousEpisode";
    }
}
