/*
 * ForwardingPlayer around an ExoPlayer that takes over seeking. Positional seeks are each wrapped
 * in a Function0 that performs the real seek through super, and that function is handed to
 * seekGate instead of running directly. Next and previous navigation never reaches the wrapped
 * player: two flags and two callbacks set by callers govern it, and isCommandAvailable reports
 * those flags for the matching commands.
 */
package app.player;

import androidx.media3.common.BasePlayer;
import androidx.media3.common.ForwardingPlayer;
import androidx.media3.exoplayer.ExoPlayer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DeferredPlayer extends ForwardingPlayer {
    /** Receives every seek as an action and decides when to run it. */
    public Function1 seekGate;
    /**
     * previousAvailable and nextAvailable start false. Until a caller sets them, commands 6 to 9
     * report unavailable and skip calls do nothing.
     */
    public boolean previousAvailable;
    public Function0 onSeekToPrevious;
    public boolean nextAvailable;
    public Function0 onSeekToNext;

    public DeferredPlayer(final ExoPlayer exoPlayer) {
        super(exoPlayer);
        this.onSeekToNext = (Function0) () -> Unit.INSTANCE;
        this.onSeekToPrevious = (Function0) () -> Unit.INSTANCE;
        this.seekGate = (Function1) action -> ((Function0) action).invoke();
    }

    @Override
    public final boolean isCommandAvailable(final int command) {
        if (command == 8 || command == 9) {
            return this.nextAvailable;
        }
        if (command == 6 || command == 7) {
            return this.previousAvailable;
        }
        // All other commands are answered by the wrapped player, cast to BasePlayer.
        return ((BasePlayer) this.getWrappedPlayer()).isCommandAvailable(command);
    }

    @Override
    public final void seekToNext() {
        // When the flag is false, the call is dropped silently rather than passed to the wrapped
        // player.
        if (this.nextAvailable) {
            this.onSeekToNext.invoke();
        }
    }

    @Override
    public final void seekBack() {
        this.seekGate.invoke((Object) new Function0() {
            @Override
            public final Object invoke() {
                DeferredPlayer.super.seekBack();
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public final void seekForward() {
        this.seekGate.invoke((Object) new Function0() {
            @Override
            public final Object invoke() {
                DeferredPlayer.super.seekForward();
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public final void seekToPrevious() {
        if (this.previousAvailable) {
            this.onSeekToPrevious.invoke();
        }
    }

    @Override
    public final void seekTo(final long positionMs) {
        // positionMs is captured at call time, so a run that seekGate delays still seeks to the
        // position originally requested.
        this.seekGate.invoke((Object) new Function0() {
            @Override
            public final Object invoke() {
                DeferredPlayer.super.seekTo(positionMs);
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public final void seekTo(final int mediaItemIndex, final long positionMs) {
        this.seekGate.invoke((Object) new Function0() {
            @Override
            public final Object invoke() {
                DeferredPlayer.super.seekTo(mediaItemIndex, positionMs);
                return Unit.INSTANCE;
            }
        });
    }
}
