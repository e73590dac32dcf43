/*
 * A composable-content lambda that renders ContentUtils.OptionsBar from a captured list,
 * PlaybackWatcher and modifier.
 */
package app.player;

import java.util.List;

import app.ui.ContentUtils;

public final class TrackSelectionRenderer implements kotlin.jvm.functions.Function2 {

    public final v0.o_2 modifier;
    public final List tracks;
    public final PlaybackWatcher onSelect;
    public final int flags;
    public final int variant;

    public TrackSelectionRenderer(List list, PlaybackWatcher playbackWatcher, v0.o_2 modifier, int flags, int variant) {
        this.variant = variant;
        this.tracks = list;
        this.onSelect = playbackWatcher;
        this.modifier = modifier;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Both branches make the identical call, so the variant changes nothing that is drawn.
        switch (this.variant) {
            case 0:
                j0.p_2 composer = (j0.p_2) obj;
                ((Number) obj2).intValue();
                // flags | 1 forwards the caller's flags with the lowest bit set, so 4 becomes 5
                // and 5 stays 5.
                ContentUtils.OptionsBar(this.tracks, this.onSelect, this.modifier, composer, j0.d_2.Z(this.flags | 1));
                return kotlin.Unit.INSTANCE;
            default:
                j0.p_2 composer2 = (j0.p_2) obj;
                ((Number) obj2).intValue();
                ContentUtils.OptionsBar(this.tracks, this.onSelect, this.modifier, composer2, j0.d_2.Z(this.flags | 1));
                return kotlin.Unit.INSTANCE;
        }
    }
}
