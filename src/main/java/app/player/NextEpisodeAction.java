/*
 * Singleton PlayerToggle for NextEpisode. isAvailable always returns true, any NextEpisodeAction
 * equals any other, and hashCode is constant, so equal instances hash alike.
 */
package app.player;

public final class NextEpisodeAction implements PlayerToggle {
    public static final NextEpisodeAction INSTANCE = new NextEpisodeAction();

    @Override
    public boolean isAvailable() {
        return !false;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NextEpisodeAction)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return -627026634;
    }

    public String toString() {
        // This name is the only per-type text that identifies the toggle when it is printed or
        // logged.
        return "NextEpisode";
    }
}
