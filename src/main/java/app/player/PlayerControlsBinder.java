/*
 * Compose callback that holds the full argument list of PlayerUiKt.PlayerLayout and replays it on
 * each invocation. The fields mirror that call one to one: the TV player state, the ExoPlayer and
 * its DeferredPlayer wrapper, selection and screen handles, a FlagState, many booleans and
 * callbacks, stream, torrent-preparation, cache-limit and wait-screen state, a track list, a text
 * value, a startup screen and a Modifier. Nothing is computed or checked before forwarding, so
 * each value reaches PlayerLayout exactly as it was captured at construction.
 */
package app.player;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.media3.exoplayer.ExoPlayer;
import app.anime.StreamInfo;
import app.coroutine.SharedState;
import app.tvdetails.CacheLimitChoice;
import app.tvdetails.StartupScreen;
import app.tvdetails.TorrentPreparationState;
import app.tvdetails.WaitScreenState;
import app.ui.ScreenHandle;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class PlayerControlsBinder implements Function2 {
    public final TvPlayerState key;
    public final ExoPlayer layout;
    /**
     * animation holds the DeferredPlayer while layout holds the plain ExoPlayer; both are
     * forwarded right after key, layout first.
     */
    public final DeferredPlayer animation;
    public final SelectionHolder selection;
    public final ScreenHandle handle;
    public final boolean visible;
    public final FlagState flags;
    public final boolean next;
    public final boolean provider;
    /**
     * onOpen, onClose and onRefresh are no-argument callbacks passed straight through; they are
     * never invoked here.
     */
    public final Function0 onOpen;
    public final Function0 onClose;
    public final Function0 onRefresh;
    public final boolean name;
    public final boolean paused;
    public final StreamInfo owner;
    public final boolean expanded;
    public final Function0 description;
    public final Function1 onChange;
    public final boolean focused;
    public final boolean selected;
    public final Function0 onConfirm;
    public final Function0 onCancel;
    public final TorrentPreparationState sink;
    public final Function1 others;
    public final SharedState progress;
    public final Function1 observable;
    public final List track;
    public final Function1 onLimitChange;
    public final CacheLimitChoice limit;
    public final String text;
    public final WaitScreenState waitState;
    public final Function1 onWaitAction;
    public final StartupScreen info;
    public final Function1 onStartup;
    public final boolean ready;
    public final Modifier values;
    /**
     * firstMode, secondMode and count are flag words. Each is converted separately in invoke, and
     * they become the last three of PlayerLayout's four flag arguments.
     */
    public final int firstMode;
    public final int secondMode;
    public final int count;

    /**
     * Only references are stored, so the list and state objects stay shared with the caller, and
     * later changes to them are seen when invoke runs.
     */
    public PlayerControlsBinder(final TvPlayerState key, final ExoPlayer layout, final DeferredPlayer animation, final SelectionHolder selection, final ScreenHandle handle, final boolean visible, final FlagState flags, final boolean next, final boolean provider, final Function0 onOpen, final Function0 onClose, final Function0 onRefresh, final boolean name, final boolean paused, final StreamInfo owner, final boolean expanded, final Function0 description, final Function1 onChange, final boolean focused, final boolean selected, final Function0 onConfirm, final Function0 onCancel, final TorrentPreparationState sink, final Function1 others, final SharedState progress, final Function1 observable, final List track, final Function1 onLimitChange, final CacheLimitChoice limit, final String text, final WaitScreenState waitState, final Function1 onWaitAction, final StartupScreen info, final Function1 onStartup, final boolean ready, final Modifier values, final int n, final int firstMode, final int secondMode, final int count) {
        this.key = key;
        this.layout = layout;
        this.animation = animation;
        this.selection = selection;
        this.handle = handle;
        this.visible = visible;
        this.flags = flags;
        this.next = next;
        this.provider = provider;
        this.onOpen = onOpen;
        this.onClose = onClose;
        this.onRefresh = onRefresh;
        this.name = name;
        this.paused = paused;
        this.owner = owner;
        this.expanded = expanded;
        this.description = description;
        this.onChange = onChange;
        this.focused = focused;
        this.selected = selected;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
        this.sink = sink;
        this.others = others;
        this.progress = progress;
        this.observable = observable;
        this.track = track;
        this.onLimitChange = onLimitChange;
        this.limit = limit;
        this.text = text;
        this.waitState = waitState;
        this.onWaitAction = onWaitAction;
        this.info = info;
        this.onStartup = onStartup;
        this.ready = ready;
        this.values = values;
        this.firstMode = firstMode;
        this.secondMode = secondMode;
        this.count = count;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final Composer composer = (Composer)o;
        ((Integer)o2).intValue();
        // The first flag word is always built from the constant 1 rather than from a field, so it
        // is the same on every call.
        final int changed = RecomposeScopeImplKt.updateChangedFlags(1);
        final int changed1 = RecomposeScopeImplKt.updateChangedFlags(this.firstMode);
        final int changed2 = RecomposeScopeImplKt.updateChangedFlags(this.secondMode);
        final int changed3 = RecomposeScopeImplKt.updateChangedFlags(this.count);
        // The argument order must match PlayerLayout's parameter list exactly; the Composer goes
        // after values, followed by the four flag words.
        PlayerUiKt.PlayerLayout(this.key, this.layout, this.animation, this.selection, this.handle, this.visible, this.flags, this.next, this.provider, this.onOpen, this.onClose, this.onRefresh, this.name, this.paused, this.owner, this.expanded, this.description, this.onChange, this.focused, this.selected, this.onConfirm, this.onCancel, this.sink, this.others, this.progress, this.observable, this.track, this.onLimitChange, this.limit, this.text, this.waitState, this.onWaitAction, this.info, this.onStartup, this.ready, this.values, composer, changed, changed1, changed2, changed3);
        return Unit.INSTANCE;
    }
}
