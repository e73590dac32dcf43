/*
 * Mutable holder; durationMs may be null, unlike trackIndex, which defaults to 0.
 */
package app.player;

public final class PlayerState {
    public boolean enabled;
    public Long durationMs;
    public androidx.media3.common.PlaybackException track;
    public int trackIndex;
}
