/*
 * One-shot coroutine step that either calls the host's audio manager or puts focus back in the
 * player view, then resets the host's menu and controls flags. create copies the captured flags
 * into a fresh instance, and invoke runs that instance straight away with the unit value.
 */
package app.player;

import android.view.View;

import app.tvdetails.WaitScreenState;
import app.ui.content.ContentScreenKt;
import org.tordelor.tv.R;

public final class FocusRestoreAction extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {

    public final boolean $earlyBreak;
    public final boolean $hideOverlay;
    public final WaitScreenState $waitState;
    public final boolean $wasPlaying;
    public final PlaybackController host;

    public FocusRestoreAction(boolean wasPlaying, PlaybackController playbackController, boolean hideOverlay, WaitScreenState waitScreenState, boolean earlyBreak, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.$wasPlaying = wasPlaying;
        this.host = playbackController;
        this.$hideOverlay = hideOverlay;
        this.$waitState = waitScreenState;
        this.$earlyBreak = earlyBreak;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new FocusRestoreAction(this.$wasPlaying, this.host, this.$hideOverlay, this.$waitState, this.$earlyBreak, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((FocusRestoreAction) create(obj, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Both states are captured before any branch so that the final writes apply whichever path
        // ran.
        j0.g1_2 mutableState = this.host.isMenuOpen;
        j0.g1_2 mutableState2 = this.host.isControlsVisible;
        // Rethrows if the resumed result carries a failure, before any state is touched.
        ContentScreenKt.throwIfFailed(obj);
        if (this.$wasPlaying) {
            // When wasPlaying is set, the whole focus branch is skipped.
            this.host.audioManager.b();
        } else if (((Boolean) mutableState2.getValue()).booleanValue() && !this.$hideOverlay) {
            WaitScreenState waitScreenState = this.$waitState;
            // A null wait state counts as not revealable, so focus handling goes ahead; a
            // revealable one skips it.
            if (waitScreenState == null || !waitScreenState.isRevealable()) {
                k6.e0 playerView = this.host.thumbnailStore.getPlayerView();
                if (playerView != null) {
                    // The view's controller is turned on and focus goes to the play/pause button
                    // only when the menu flag is set and there was no early break. Otherwise the
                    // player view itself takes focus.
                    if (((Boolean) mutableState.getValue()).booleanValue() && !this.$earlyBreak) {
                        playerView.setUseController(true);
                        playerView.h(playerView.g());
                        View playPause = playerView.findViewById(R.id.exo_play_pause);
                        if (playPause != null) {
                            playPause.requestFocus();
                        }
                    } else {
                        playerView.setFocusable(true);
                        playerView.requestFocus();
                    }
                }
            }
        }
        // These resets run on every path, so the menu flag always ends false and the controls flag
        // ends equal to wasPlaying; for example, wasPlaying=false leaves the controls flag false.
        mutableState.setValue(Boolean.FALSE);
        mutableState2.setValue(Boolean.valueOf(this.$wasPlaying));
        return kotlin.Unit.INSTANCE;
    }
}
