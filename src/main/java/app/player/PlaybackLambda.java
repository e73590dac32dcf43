/*
 * Captures every argument of a PlayerUiKt.PlayerScreen call so the call can be replayed later as a
 * two-argument function. The constructor copies all values into final fields without checks.
 * invoke takes a j0.p_2 as its first argument, rebuilds six int masks from the stored ones, and
 * forwards the fields, the composer and the masks to PlayerScreen in the order the constructor
 * received them. Nothing changes after construction, so every invoke repeats the same call with
 * the same captured objects.
 */
package app.player;

import java.util.List;

public final class PlaybackLambda implements kotlin.jvm.functions.Function2 {
    /**
     * Fields follow PlayerScreen's parameter order exactly. Adding, removing or reordering one
     * needs the same change in the constructor and in the invoke call, or arguments land in the
     * wrong positions.
     */
    public final gc.r0_2 item;
    public final boolean autoplay;
    public final kotlin.jvm.functions.Function0 $onBooleanAction;
    public final kotlin.jvm.functions.Function1 onSelect;
    public final kotlin.jvm.functions.Function1 onChange;
    public final kotlin.jvm.functions.Function1 onUpdate;
    public final kotlin.jvm.functions.Function2 $content;
    public final kotlin.jvm.functions.Function0 $onNavigateToMain;
    /**
     * Boxed, so either bound may be null and is handed to PlayerScreen as null; itemId below is a
     * primitive long and can never be null.
     */
    public final Long startPosition;
    public final Long endPosition;
    /**
     * Typed only as Object, so nothing about it is checked here; PlayerScreen receives it exactly
     * as given.
     */
    public final Object payload;
    public final kotlin.jvm.functions.Function0 $onNavigateToDetails;
    public final kotlin.jvm.functions.Function2 overlay;
    public final jd.e0 settings;
    public final String $originalUrl;
    public final boolean enabled;
    public final boolean visible;
    public final kotlin.jvm.functions.Function0 onRefresh;
    public final kotlin.jvm.functions.Function0 $onResult;
    public final String label;
    public final String description;
    public final boolean loading;
    public final kotlin.jvm.functions.Function2 footer;
    public final kotlin.jvm.functions.Function0 onRetry;
    public final kotlin.jvm.functions.Function0 onClose;
    public final kotlin.jvm.functions.Function1 onSeek;
    public final ScreenConfig screenConfig;
    public final ControlsConfig controlsConfig;
    public final long itemId;
    public final kotlin.jvm.functions.Function2 sidePanel;
    public final pc.q0_2 suggestedSubtitle;
    public final jd.n1_2 availabilityState;
    public final kotlin.jvm.functions.Function1 onSubtitleSelected;
    public final kotlinx.coroutines.flow.Flow mediaInfo;
    public final kotlin.jvm.functions.Function1 onAudioSelected;
    /**
     * Raw List with no element type. PlayerScreen receives the stored reference, so changes its
     * owner makes to the list after construction are seen at invoke time.
     */
    public final List entries;
    public final kotlin.jvm.functions.Function1 onSourceSelected;
    public final kotlin.jvm.functions.Function1 onQualitySelected;
    public final kotlin.jvm.functions.Function2 menuContent;
    public final kotlin.jvm.functions.Function0 onMenuClosed;
    public final kotlin.jvm.functions.Function1 onSpeedSelected;
    public final kotlin.jvm.functions.Function2 infoContent;
    public final kotlin.jvm.functions.Function1 onEntrySelected;
    public final kotlin.jvm.functions.Function1 onPositionChanged;
    public final kotlin.jvm.functions.Function1 onVolumeChanged;
    public final kotlin.jvm.functions.Function3 onTrackEvent;
    public final kotlin.jvm.functions.Function1 onFocusChanged;
    public final kotlin.jvm.functions.Function1 onKeyEvent;
    public final kotlin.jvm.functions.Function0 onFinished;
    public final jd.c0_2 stateListener;
    public final String title;
    public final jd.f6_2 details;
    public final kotlin.jvm.functions.Function0 onBack;
    public final kotlin.jvm.functions.Function1 onStateChanged;
    public final kotlin.jvm.functions.Function1 onError;
    public final jd.h1_2 header;
    public final kotlin.jvm.functions.Function1 onSettingsChanged;
    public final boolean compact;
    public final kotlin.jvm.functions.Function1 onFullscreenChanged;
    public final boolean isTv;
    public final vc.w_2 scope;
    public final h4.j_2 loader;
    public final PlayerCallbacks callbacks;
    public final kotlin.jvm.functions.Function0 onExit;
    public final d4.g0_2 focus;
    public final v0.o_2 modifier;
    /**
     * Six int masks stored beside the arguments. invoke does not forward them as stored: it passes
     * each through j0.d_2.Z first and sets bit 0 on the first one only.
     */
    public final int $$changed;
    public final int $$changed$1;
    public final int $$changed$2;
    public final int $$changed$3;
    public final int $$changed$4;
    public final int $$changed$5;

    /**
     * Takes the 66 values and then the six masks in field order, and assigns each to its
     * same-named field; no argument is checked for null.
     */
    public PlaybackLambda(gc.r0_2 item, boolean autoplay, kotlin.jvm.functions.Function0 $onBooleanAction, kotlin.jvm.functions.Function1 onSelect, kotlin.jvm.functions.Function1 onChange,
            kotlin.jvm.functions.Function1 onUpdate, kotlin.jvm.functions.Function2 $content, kotlin.jvm.functions.Function0 $onNavigateToMain, Long startPosition, Long endPosition,
            Object payload, kotlin.jvm.functions.Function0 $onNavigateToDetails, kotlin.jvm.functions.Function2 overlay, jd.e0 settings, String $originalUrl,
            boolean enabled, boolean visible, kotlin.jvm.functions.Function0 onRefresh, kotlin.jvm.functions.Function0 $onResult, String label, String description,
            boolean loading, kotlin.jvm.functions.Function2 footer, kotlin.jvm.functions.Function0 onRetry, kotlin.jvm.functions.Function0 onClose, kotlin.jvm.functions.Function1 onSeek, ScreenConfig screenConfig,
            ControlsConfig controlsConfig, long itemId, kotlin.jvm.functions.Function2 sidePanel, pc.q0_2 suggestedSubtitle,
            jd.n1_2 availabilityState, kotlin.jvm.functions.Function1 onSubtitleSelected, kotlinx.coroutines.flow.Flow mediaInfo, kotlin.jvm.functions.Function1 onAudioSelected,
            List entries, kotlin.jvm.functions.Function1 onSourceSelected, kotlin.jvm.functions.Function1 onQualitySelected, kotlin.jvm.functions.Function2 menuContent,
            kotlin.jvm.functions.Function0 onMenuClosed, kotlin.jvm.functions.Function1 onSpeedSelected, kotlin.jvm.functions.Function2 infoContent, kotlin.jvm.functions.Function1 onEntrySelected,
            kotlin.jvm.functions.Function1 onPositionChanged, kotlin.jvm.functions.Function1 onVolumeChanged, kotlin.jvm.functions.Function3 onTrackEvent, kotlin.jvm.functions.Function1 onFocusChanged,
            kotlin.jvm.functions.Function1 onKeyEvent, kotlin.jvm.functions.Function0 onFinished, jd.c0_2 stateListener, String title, jd.f6_2 details,
            kotlin.jvm.functions.Function0 onBack, kotlin.jvm.functions.Function1 onStateChanged, kotlin.jvm.functions.Function1 onError, jd.h1_2 header, kotlin.jvm.functions.Function1 onSettingsChanged,
            boolean compact, kotlin.jvm.functions.Function1 onFullscreenChanged, boolean isTv, vc.w_2 scope, h4.j_2 loader,
            PlayerCallbacks callbacks, kotlin.jvm.functions.Function0 onExit, d4.g0_2 focus, v0.o_2 modifier, int $$changed,
            int $$changed$1, int $$changed$2, int $$changed$3, int $$changed$4, int $$changed$5) {
        this.item = item;
        this.autoplay = autoplay;
        this.$onBooleanAction = $onBooleanAction;
        this.onSelect = onSelect;
        this.onChange = onChange;
        this.onUpdate = onUpdate;
        this.$content = $content;
        this.$onNavigateToMain = $onNavigateToMain;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.payload = payload;
        this.$onNavigateToDetails = $onNavigateToDetails;
        this.overlay = overlay;
        this.settings = settings;
        this.$originalUrl = $originalUrl;
        this.enabled = enabled;
        this.visible = visible;
        this.onRefresh = onRefresh;
        this.$onResult = $onResult;
        this.label = label;
        this.description = description;
        this.loading = loading;
        this.footer = footer;
        this.onRetry = onRetry;
        this.onClose = onClose;
        this.onSeek = onSeek;
        this.screenConfig = screenConfig;
        this.controlsConfig = controlsConfig;
        this.itemId = itemId;
        this.sidePanel = sidePanel;
        this.suggestedSubtitle = suggestedSubtitle;
        this.availabilityState = availabilityState;
        this.onSubtitleSelected = onSubtitleSelected;
        this.mediaInfo = mediaInfo;
        this.onAudioSelected = onAudioSelected;
        this.entries = entries;
        this.onSourceSelected = onSourceSelected;
        this.onQualitySelected = onQualitySelected;
        this.menuContent = menuContent;
        this.onMenuClosed = onMenuClosed;
        this.onSpeedSelected = onSpeedSelected;
        this.infoContent = infoContent;
        this.onEntrySelected = onEntrySelected;
        this.onPositionChanged = onPositionChanged;
        this.onVolumeChanged = onVolumeChanged;
        this.onTrackEvent = onTrackEvent;
        this.onFocusChanged = onFocusChanged;
        this.onKeyEvent = onKeyEvent;
        this.onFinished = onFinished;
        this.stateListener = stateListener;
        this.title = title;
        this.details = details;
        this.onBack = onBack;
        this.onStateChanged = onStateChanged;
        this.onError = onError;
        this.header = header;
        this.onSettingsChanged = onSettingsChanged;
        this.compact = compact;
        this.onFullscreenChanged = onFullscreenChanged;
        this.isTv = isTv;
        this.scope = scope;
        this.loader = loader;
        this.callbacks = callbacks;
        this.onExit = onExit;
        this.focus = focus;
        this.modifier = modifier;
        this.$$changed = $$changed;
        this.$$changed$1 = $$changed$1;
        this.$$changed$2 = $$changed$2;
        this.$$changed$3 = $$changed$3;
        this.$$changed$4 = $$changed$4;
        this.$$changed$5 = $$changed$5;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument must be a j0.p_2 or the cast throws ClassCastException. The second
        // must be a non-null Integer, because unboxing null throws NullPointerException and any
        // other type fails the cast.
        j0.p_2 composer = (j0.p_2) obj;
        ((Integer) obj2).intValue();
        // Only the first mask is ORed with 1 before conversion; the other five pass through
        // unchanged. For example, a stored $$changed of 6 becomes 7 before j0.d_2.Z is applied,
        // while a $$changed$1 of 6 stays 6.
        int $changed$1 = j0.d_2.Z($$changed | 1);
        // Local names are shifted by one: $changed$2 comes from field $$changed$1, and so on up to
        // $changed$6 from $$changed$5. Keep that pairing when editing.
        int $changed$2 = j0.d_2.Z($$changed$1);
        int $changed$3 = j0.d_2.Z($$changed$2);
        int $changed$4 = j0.d_2.Z($$changed$3);
        int $changed$5 = j0.d_2.Z($$changed$4);
        int $changed$6 = j0.d_2.Z($$changed$5);
        // The six converted masks go last, after the composer, in the order they were computed;
        // the 66 captured values come before them in field order.
        PlayerUiKt.PlayerScreen(item, autoplay, $onBooleanAction, onSelect, onChange, onUpdate, $content,
                $onNavigateToMain, startPosition, endPosition, payload, $onNavigateToDetails, overlay, settings,
                $originalUrl, enabled, visible, onRefresh, $onResult, label, description, loading, footer, onRetry,
                onClose, onSeek, screenConfig, controlsConfig, itemId, sidePanel, suggestedSubtitle,
                availabilityState, onSubtitleSelected, mediaInfo, onAudioSelected, entries, onSourceSelected,
                onQualitySelected, menuContent, onMenuClosed, onSpeedSelected, infoContent, onEntrySelected,
                onPositionChanged, onVolumeChanged, onTrackEvent, onFocusChanged, onKeyEvent, onFinished,
                stateListener, title, details, onBack, onStateChanged, onError, header, onSettingsChanged, compact,
                onFullscreenChanged, isTv, scope, loader, callbacks, onExit, focus, modifier, composer, $changed$1,
                $changed$2, $changed$3, $changed$4, $changed$5, $changed$6);
        // Every call returns the same d9.b0_2.a value, whatever PlayerScreen did.
        return kotlin.Unit.INSTANCE;
    }
}
