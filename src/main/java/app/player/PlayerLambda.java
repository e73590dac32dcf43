/*
 * Captures the arguments of a PlayerUiKt.PlayerControls call so the call can be repeated through
 * invoke. These include the ExoPlayer, its TvPlayerState, SelectionHolder, FlagState and bitrate
 * estimator, plus many display flags and callbacks. invoke casts its first argument to j0.p_2,
 * converts the four stored int masks with j0.d_2.Z (setting bit 0 only on the first), and forwards
 * the fields in order followed by the composer and the masks. Each call returns d9.b0_2.a.
 */
package app.player;

import androidx.media3.exoplayer.ExoPlayer;

public final class PlayerLambda implements kotlin.jvm.functions.Function2 {
    /**
     * Field order mirrors PlayerControls' parameter order, and a change to either must be matched
     * in the constructor and in the invoke call. Many neighbouring parameters share a type, such
     * as the r9.a_2 callbacks onDismiss, onNextEpisode and onRetry or the flags isReady through
     * hasStreamInfo, so a swap would still compile.
     */
    public final TvPlayerState playerState;
    public final ExoPlayer player;
    public final vc.w_2 scope;
    public final androidx.lifecycle.u_2 lifecycleOwner;
    public final SelectionHolder selectionHolder;
    public final BitrateEstimator averageBitrateEstimator;
    /**
     * Stored as sessionState but typed FlagState. PlayerControls receives this same object, so any
     * flag it sets there is shared with every other holder of the reference.
     */
    public final FlagState sessionState;
    public final boolean showControls;
    public final boolean showInfo;
    public final boolean showMenu;
    public final kotlin.jvm.functions.Function0 onDismiss;
    public final kotlin.jvm.functions.Function0 onNextEpisode;
    public final kotlin.jvm.functions.Function0 onRetry;
    public final boolean isReady;
    public final boolean isPreparing;
    public final boolean isPreviousEnabled;
    public final boolean hasStreamInfo;
    public final gc.r0_2 item;
    public final boolean subtitlesEnabled;
    public final kotlin.jvm.functions.Function1 onQualitySelected;
    public final pc.q0_2 suggestedSubtitle;
    public final jd.n1_2 availabilityState;
    public final jd.c0_2 stateListener;
    public final String title;
    public final jd.f6_2 details;
    public final kotlin.jvm.functions.Function0 onBack;
    public final jd.h1_2 header;
    public final boolean compact;
    public final jd.e0 settings;
    public final boolean isTv;
    public final PlayerCallbacks callbacks;
    /**
     * Four int masks kept apart from the captured values. The first is ORed with 1 before
     * j0.d_2.Z, so 4 becomes 5, and the rest are converted unchanged.
     */
    public final int $$changed;
    public final int $$changed$1;
    public final int $$changed$2;
    public final int $$changed$3;

    /**
     * No argument is validated; nulls are stored and forwarded as given.
     */
    public PlayerLambda(TvPlayerState playerState, ExoPlayer player, vc.w_2 scope,
            androidx.lifecycle.u_2 lifecycleOwner, SelectionHolder selectionHolder,
            BitrateEstimator averageBitrateEstimator, FlagState sessionState, boolean showControls, boolean showInfo,
            boolean showMenu, kotlin.jvm.functions.Function0 onDismiss, kotlin.jvm.functions.Function0 onNextEpisode, kotlin.jvm.functions.Function0 onRetry, boolean isReady,
            boolean isPreparing, boolean isPreviousEnabled, boolean hasStreamInfo, gc.r0_2 item,
            boolean subtitlesEnabled, kotlin.jvm.functions.Function1 onQualitySelected, pc.q0_2 suggestedSubtitle,
            jd.n1_2 availabilityState, jd.c0_2 stateListener, String title, jd.f6_2 details, kotlin.jvm.functions.Function0 onBack,
            jd.h1_2 header, boolean compact, jd.e0 settings, boolean isTv, PlayerCallbacks callbacks, int $$changed,
            int $$changed$1, int $$changed$2, int $$changed$3) {
        this.playerState = playerState;
        this.player = player;
        this.scope = scope;
        this.lifecycleOwner = lifecycleOwner;
        this.selectionHolder = selectionHolder;
        this.averageBitrateEstimator = averageBitrateEstimator;
        this.sessionState = sessionState;
        this.showControls = showControls;
        this.showInfo = showInfo;
        this.showMenu = showMenu;
        this.onDismiss = onDismiss;
        this.onNextEpisode = onNextEpisode;
        this.onRetry = onRetry;
        this.isReady = isReady;
        this.isPreparing = isPreparing;
        this.isPreviousEnabled = isPreviousEnabled;
        this.hasStreamInfo = hasStreamInfo;
        this.item = item;
        this.subtitlesEnabled = subtitlesEnabled;
        this.onQualitySelected = onQualitySelected;
        this.suggestedSubtitle = suggestedSubtitle;
        this.availabilityState = availabilityState;
        this.stateListener = stateListener;
        this.title = title;
        this.details = details;
        this.onBack = onBack;
        this.header = header;
        this.compact = compact;
        this.settings = settings;
        this.isTv = isTv;
        this.callbacks = callbacks;
        this.$$changed = $$changed;
        this.$$changed$1 = $$changed$1;
        this.$$changed$2 = $$changed$2;
        this.$$changed$3 = $$changed$3;
    }

    @Override
    public final Object invoke(final Object obj, final Object obj2) {
        // The second argument must be a non-null Integer; otherwise the cast or unboxing throws
        // before PlayerControls runs.
        final j0.p_2 composer = (j0.p_2) obj;
        ((Integer) obj2).intValue();
        int changed = j0.d_2.Z($$changed | 1);
        int changed1 = j0.d_2.Z($$changed$1);
        int changed2 = j0.d_2.Z($$changed$2);
        int changed3 = j0.d_2.Z($$changed$3);
        PlayerUiKt.PlayerControls(playerState, player, scope, lifecycleOwner, selectionHolder, averageBitrateEstimator,
                sessionState, showControls, showInfo, showMenu, onDismiss, onNextEpisode, onRetry, isReady,
                isPreparing, isPreviousEnabled, hasStreamInfo, item, subtitlesEnabled, onQualitySelected,
                suggestedSubtitle, availabilityState, stateListener, title, details, onBack, header, compact,
                settings, isTv, callbacks, composer, changed, changed1, changed2, changed3);
        return kotlin.Unit.INSTANCE;
    }
}
