/*
 * Mutable holder; durationMs may be null, unlike trackIndex, which defaults to 0.
 */
package app.player;

public final class PlayerState {
    public boolean enabled;
    public Long durationMs;
    public a4.s0_2 track;
    public int trackIndex;
}
