/*
 * Stateless singleton PlayerToggle that always reports itself available. Every TogglePlayPause
 * compares equal to every other and hashes to one fixed constant.
 */
package app.player;

public final class TogglePlayPause implements PlayerToggle {
    public static final TogglePlayPause INSTANCE;

    static {
        INSTANCE = new TogglePlayPause();
    }

    @Override
    public final boolean isAvailable() {
        // true ^ false evaluates to true, so this never returns false.
        return true ^ false;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TogglePlayPause)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return 177805532;
    }

    @Override
    public final String toString() {
        return "TogglePlayPause";
    }
}
