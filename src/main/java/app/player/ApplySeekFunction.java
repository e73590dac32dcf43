/*
 * Holds a SourceRow, a long position, a selection flag and changed flags, and renders them through
 * PlayerUiKt.OptionContent when invoked.
 */
package app.player;

import app.audio.SourceRow;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ApplySeekFunction implements Function2 {
    public final SourceRow source;
    public final long position;
    public final boolean selected;
    public final int changedFlags;

    public ApplySeekFunction(SourceRow source, long position, boolean selected, int changedFlags) {
        this.source = source;
        this.position = position;
        this.selected = selected;
        this.changedFlags = changedFlags;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
        ((Integer) obj2).getClass();
        // changedFlags is OR-ed with 1 before Z, so the low bit is set whatever the caller passed;
        // for example 0 becomes 1.
        int changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1);
        PlayerUiKt.OptionContent(source, position, selected, composer, changed);
        return Unit.INSTANCE;
    }
}
