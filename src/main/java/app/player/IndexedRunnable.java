/*
 * Compose callback that, given a Composer, re-runs DiskScreens.showDialog with the stored holder
 * and position. It passes the show flags with their lowest bit set, converted through
 * updateChangedFlags.
 */
package app.player;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.media.ComponentHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class IndexedRunnable implements Function2 {
    public final ComponentHolder index;
    public final int position;
    public final int show;

    public IndexedRunnable(final ComponentHolder index, final int position, final int show) {
        this.index = index;
        this.position = position;
        this.show = show;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final Composer composer = (Composer) o;
        ((Integer) o2).intValue();
        final int changed = RecomposeScopeImplKt.updateChangedFlags(this.show | 0x1);
        DiskScreens.showDialog(this.index, this.position, composer, changed);
        return Unit.INSTANCE;
    }
}
