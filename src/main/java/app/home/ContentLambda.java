/*
 * Captures three arguments and a changed-flags value. When invoked with a composer, it redraws
 * IntrinsicsKt.placeholderRow with them and forwards the flags with bit 0 set.
 */
package app.home;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.jvm.functions.Function2;
import androidx.compose.ui.Modifier;
import app.ui2.IntrinsicsKt;
import kotlin.Unit;

public final class ContentLambda implements Function2 {

    public final int level;
    public final int count;
    public final Modifier state;
    public final int key;

    /**
     * Arguments land in fields with different names: count goes to level, key goes to count, and
     * times goes to key, which holds the flags.
     */
    public ContentLambda(int count, int key, Modifier state, int times) {
        this.level = count;
        this.count = key;
        this.state = state;
        this.key = times;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).getClass();

        int updatedFlags = this.key | 1;

        IntrinsicsKt.placeholderRow(this.level, this.count, this.state, composer, RecomposeScopeImplKt.updateChangedFlags(updatedFlags));
        return Unit.INSTANCE;
    }
}
