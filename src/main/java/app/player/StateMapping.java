/*
 * Builds two int tables at class load, one sized to PlayerStatus and one to TrackMenuTab. Each
 * slot holds a case number, or 0 when unset, and only the PlayerStatus table is exposed.
 */
package app.player;

public abstract class StateMapping {
    public static final int[] $SwitchMap$id$PlayerStatus;

    // Switch tables mapping enum ordinals to case indices.
    static {
        int[] statuses = new int[PlaybackStatus.values().length];
        // Each assignment sits in its own try, so a NoSuchFieldError on one entry leaves the other
        // entries in place.
        try {
            statuses[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PlaybackStatus status = PlaybackStatus.IDLE;
            statuses[5] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$id$PlayerStatus = statuses;
        int[] tabs = new int[TrackType.values().length];
        try {
            tabs[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            TrackType tab = TrackType.Quality;
            tabs[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            TrackType tab = TrackType.Quality;
            tabs[2] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
