/*
 * A composable-content lambda that renders ContentScreenKt.DownloadStatus for a
 * TorrentPreparationState. It passes the selection callback, modifier, dismiss callback and
 * enabled flag in that order.
 */
package app.player;

import app.tvdetails.TorrentPreparationState;
import app.ui.content.ContentScreenKt;

public final class TrackSelectionAction implements kotlin.jvm.functions.Function2 {
    public final boolean enabled;
    public final kotlin.jvm.functions.Function0 onDismiss;
    public final v0.o_2 modifier;
    public final TorrentPreparationState tracks;
    public final kotlin.jvm.functions.Function1 onSelect;
    public final int flags;

    public TrackSelectionAction(TorrentPreparationState trackData, kotlin.jvm.functions.Function1 onSelect, v0.o_2 modifier, kotlin.jvm.functions.Function0 onDismiss, boolean enabled, int flags) {
        this.tracks = trackData;
        this.onSelect = onSelect;
        this.modifier = modifier;
        this.onDismiss = onDismiss;
        this.enabled = enabled;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        j0.p_2 composer = (j0.p_2) obj;
        ((Number) obj2).intValue();
        // The stored flags go through with the lowest bit set, so 0 becomes 1 and 4 becomes 5.
        ContentScreenKt.DownloadStatus(this.tracks, this.onSelect, this.modifier, this.onDismiss, this.enabled, composer, j0.d_2.Z(this.flags | 1));
        return kotlin.Unit.INSTANCE;
    }
}
