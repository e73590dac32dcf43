/*
 * Unless the host reports playback finished, this coroutine step sets up the player after start.
 * It sets whether the player view shows its built-in controller, works out an auto-start flag for
 * the player, sends the player's q() value to the host's state listener and may raise the loading
 * flag.
 */
package app.player;

import androidx.media3.exoplayer.ExoPlayer;

import app.tvdetails.StartupScreen;
import app.ui.content.ContentScreenKt;

public final class SeekToStartAction extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {

    public final boolean $controlsAlreadyVisible;
    public final boolean $restart;
    public final ExoPlayer $this_runSeekToStart;
    public final StartupScreen $watchContext;
    public final PlaybackController host;
    public final boolean showContent;

    public SeekToStartAction(PlaybackController playbackController, boolean showContent, ExoPlayer exoPlayer, boolean controlsAlreadyVisible, StartupScreen startupScreen, boolean restart, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.host = playbackController;
        this.showContent = showContent;
        this.$this_runSeekToStart = exoPlayer;
        this.$controlsAlreadyVisible = controlsAlreadyVisible;
        this.$watchContext = startupScreen;
        this.$restart = restart;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new SeekToStartAction(this.host, this.showContent, this.$this_runSeekToStart, this.$controlsAlreadyVisible, this.$watchContext, this.$restart, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((SeekToStartAction) create(obj, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ContentScreenKt.throwIfFailed(obj);
        PlaybackController playbackController = this.host;
        // Once isFinished() is true, the step does nothing at all.
        if (!playbackController.isFinished()) {
            k6.e0 playerView = this.host.thumbnailStore.getPlayerView();
            if (playerView != null) {
                // The built-in controller is off while content is shown and on otherwise; a
                // missing view is skipped.
                playerView.setUseController(!this.showContent);
            }
            boolean controlsVisible = this.$controlsAlreadyVisible;
            // True only when controls were already visible, there is no watch context and this is
            // not a restart. For example, visible=true, watchContext=null and restart=false give
            // true, and any other mix gives false.
            boolean autoStart = (!controlsVisible || this.$watchContext != null || this.$restart) ? false : true;
            // The ExoPlayer is cast to the concrete h4.c0_2 to reach D0 and A0; D0 runs before A0
            // receives the flag.
            h4.c0_2 player = (h4.c0_2) this.$this_runSeekToStart;
            player.D0();
            player.A0(1, autoStart);
            ((kotlin.jvm.functions.Function1) this.host.onPlayerStateChanged.getValue()).invoke(player.q());
            // The loading flag is only ever raised here, never cleared.
            if (controlsVisible) {
                playbackController.isLoading.setValue(Boolean.TRUE);
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
