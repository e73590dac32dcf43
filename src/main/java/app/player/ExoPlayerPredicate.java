/*
 * Decides whether a seek request, given as a Long, still belongs to the current playback
 * selection. If it does, the request is applied through PlayerUiKt.applySeek with the captured
 * delta, player, holder, state and enabled flag, and the returned Boolean reports whether it was
 * applied.
 */
package app.player;

import androidx.media3.exoplayer.ExoPlayer;

public final class ExoPlayerPredicate implements kotlin.jvm.functions.Function1 {
    public final TvPlayerState playerState;
    public final SelectionHolder selectionHolder;
    public final long opening;
    public final int delta;
    public final ExoPlayer player;
    public final boolean enabled;

    public ExoPlayerPredicate(final int delta, final long opening, final ExoPlayer player,
            final SelectionHolder selectionHolder, final TvPlayerState playerState, final boolean enabled) {
        this.playerState = playerState;
        this.selectionHolder = selectionHolder;
        this.opening = opening;
        this.delta = delta;
        this.player = player;
        this.enabled = enabled;
    }

    @Override
    public final Object invoke(Object value) {
        // Unboxing throws NullPointerException if the value is null.
        long l = (Long) value;
        final TvPlayerState playerState = this.playerState;
        boolean handled;
        // Only handled while the same selection is still current.
        if (!playerState.isFinished()) {
            final SelectionHolder current = playerState.getSessionState();
            final SelectionHolder selectionHolder = this.selectionHolder;
            // This is an identity comparison: a different SelectionHolder with equal contents
            // still counts as a different selection.
            if (current == selectionHolder) {
                final Selection selection = selectionHolder.getSelection();
                // A null selection, or one whose opening differs from the value captured at
                // construction, makes the request stale, so it is dropped with false.
                if (selection != null && selection.opening == opening) {
                    PlayerUiKt.applySeek(delta, l, player, selectionHolder, playerState, enabled);
                    handled = true;
                } else {
                    handled = false;
                }
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }
        return handled;
    }
}
