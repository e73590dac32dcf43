/*
 * Wraps an ExoPlayer and overrides Y(), getDuration() and q(). Variant 0 reads the last position
 * and duration from a SeekState, using 0 and the wrapped player's duration when they are null.
 * Other variants return a fixed Long from Y() and leave the duration to the wrapped player.
 */
package app.player;

import androidx.media3.exoplayer.ExoPlayer;

public final class DurationOverride extends androidx.media3.common.ForwardingPlayer {
    public final int variant;
    public final Object source;

    /**
     * source must be a SeekState for variant 0 and a Long for any other variant, or the casts
     * below throw.
     */
    public DurationOverride(ExoPlayer exoPlayer, Object source, int variant) {
        super(exoPlayer);
        this.variant = variant;
        this.source = source;
    }

    @Override
    public final long getCurrentPosition() {
        switch (this.variant) {
            case 0:
                Long position = ((SeekState) this.source).lastPositionMs;
                return position != null ? position.longValue() : 0L;
            default:
                return ((Long) this.source).longValue();
        }
    }

    @Override
    public long getDuration() {
        switch (this.variant) {
            case 0:
                Long duration = ((SeekState) this.source).lastDurationMs;
                return duration != null ? duration.longValue() : super.getDuration();
            default:
                return super.getDuration();
        }
    }

    @Override
    public final boolean getPlayWhenReady() {
        switch (this.variant) {
            case 0:
                return false;
            default:
                return false;
        }
    }
}
