/*
 * Compose callback that holds every argument of PlayerUiKt.PlayerControls: the TV player state,
 * the ExoPlayer, a source factory, stream info, a long, a token, a startup screen, a flag, a
 * one-argument callback and a playback handle. When invoked with a Composer, it passes them
 * through unchanged, together with two flag words derived from track and defaults.
 */
package app.player;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.media3.exoplayer.ExoPlayer;
import app.anime.StreamInfo;
import app.tvdetails.PlaybackHandle;
import app.tvdetails.StartupScreen;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class PlayerSetupAction implements Function2 {
    public final TvPlayerState screen;
    public final PlaybackHandle any;
    public final ExoPlayer animation;
    public final boolean key;
    public final Function1 layout;
    public final SourceFactory modifier;
    public final StreamInfo owner;
    public final StartupScreen shader;
    public final long state;
    public final Object token;
    public final int track;
    public final int defaults;

    public PlayerSetupAction(final TvPlayerState screen, final ExoPlayer animation, final SourceFactory modifier, final StreamInfo owner, final long state, final Object token, final StartupScreen shader, final boolean key, final Function1 layout, final PlaybackHandle any, final int track, final int defaults) {
        this.screen = screen;
        this.animation = animation;
        this.modifier = modifier;
        this.owner = owner;
        this.state = state;
        this.token = token;
        this.shader = shader;
        this.key = key;
        this.layout = layout;
        this.any = any;
        this.track = track;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final Composer composer = (Composer) o;
        ((Integer) o2).intValue();
        // track has its lowest bit set before conversion, while defaults is passed as stored.
        // The last two arguments of PlayerControls are changed and defaults, in that order.
        final int changed = RecomposeScopeImplKt.updateChangedFlags(this.track | 0x1);
        PlayerUiKt.PlayerControls(this.screen, this.animation, this.modifier, this.owner, this.state, this.token, this.shader, this.key, this.layout, this.any, composer, changed, this.defaults);
        return Unit.INSTANCE;
    }
}
