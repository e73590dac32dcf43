/*
 * A composable-content lambda that renders PlayerUiKt.TrackSelector from a captured track type,
 * several lists, an index and two optional integers.
 */
package app.player;

import java.util.List;

public final class ControlsAction implements kotlin.jvm.functions.Function2 {
    public final List labels;
    public final Integer index;
    public final TrackType state;
    public final List items;
    public final List groups;
    public final List extras;
    public final Integer first;
    public final Integer second;
    public final int variant;

    /**
     * The second argument is labels and the third is index, followed by items, groups, extras,
     * first and second. The flags argument is not stored.
     */
    public ControlsAction(TrackType state, List labels, Integer index, List items, List groups, List extras, Integer first, Integer second, int flags, int variant) {
        this.variant = variant;
        this.state = state;
        this.labels = labels;
        this.index = index;
        this.items = items;
        this.groups = groups;
        this.extras = extras;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Both branches make the identical call, so the variant has no effect on what is drawn.
        switch (this.variant) {
            case 0:
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
                ((Number) obj2).intValue();
                // The nullable Integer fields are passed as they are, so a null index, first or
                // second reaches TrackSelector unchanged.
                PlayerUiKt.TrackSelector(this.state, this.labels, this.index, this.items, this.groups, this.extras, this.first, this.second, composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1));
                return kotlin.Unit.INSTANCE;
            default:
                androidx.compose.runtime.Composer composer2 = (androidx.compose.runtime.Composer) obj;
                ((Number) obj2).intValue();
                PlayerUiKt.TrackSelector(this.state, this.labels, this.index, this.items, this.groups, this.extras, this.first, this.second, composer2, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1));
                return kotlin.Unit.INSTANCE;
        }
    }
}
