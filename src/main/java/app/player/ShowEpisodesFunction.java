/*
 * Holds the arguments for ContentUtils.OptionsPicker and replays them when invoked with a
 * composer: an options list, a FlagState, an Integer selection callback, a title string, a boolean
 * and two flag ints. Every kind leads to the same OptionsPicker call.
 */
package app.player;

import app.ui.ContentUtils;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ShowEpisodesFunction implements Function2 {
    public final int kind;
    public final List options;
    public final FlagState flagState;
    public final Function1<Integer, Unit> onSelect;
    public final String title;
    public final boolean selected;
    public final int changedFlags;
    public final int changedFlags2;

    /**
     * The parameters onSelectAudioTrack, coverUrl and watched are stored as onSelect, title and
     * selected, and go to OptionsPicker in that order.
     */
    public ShowEpisodesFunction(List options, FlagState flagState, Function1<Integer, Unit> onSelectAudioTrack, String coverUrl, boolean watched, int changedFlags, int changedFlags2, int kind) {
        this.kind = kind;
        this.options = options;
        this.flagState = flagState;
        this.onSelect = onSelectAudioTrack;
        this.title = coverUrl;
        this.selected = watched;
        this.changedFlags = changedFlags;
        this.changedFlags2 = changedFlags2;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // All three branches are identical. A kind outside 0 and 1 still reaches the same call
        // through default.
        switch (kind) {
            case 0:
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
                ((Integer) obj2).getClass();
                // OR-ing with 1 forces the low bit of the stored changedFlags before Z; for
                // example 6 becomes 7. changedFlags2 is passed on unchanged.
                int changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1);
                ContentUtils.OptionsPicker(options, flagState, onSelect, title, selected, composer, changed, changedFlags2);
                break;
            case 1:
                androidx.compose.runtime.Composer composer2 = (androidx.compose.runtime.Composer) obj;
                ((Integer) obj2).getClass();
                int changed2 = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1);
                ContentUtils.OptionsPicker(options, flagState, onSelect, title, selected, composer2, changed2, changedFlags2);
                break;
            default:
                androidx.compose.runtime.Composer composer3 = (androidx.compose.runtime.Composer) obj;
                ((Integer) obj2).getClass();
                int changed3 = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1);
                ContentUtils.OptionsPicker(options, flagState, onSelect, title, selected, composer3, changed3, changedFlags2);
                break;
        }
        return Unit.INSTANCE;
    }
}
