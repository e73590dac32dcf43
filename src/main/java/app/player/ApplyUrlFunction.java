/*
 * Holds a URL string and a long value, and renders them through PlayerUiKt.SectionHeader when
 * invoked with a composer.
 */
package app.player;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ApplyUrlFunction implements Function2 {
    public final String url;
    public final long value;

    /**
     * The parameter order is value, changed, url, which differs from the order SectionHeader
     * receives them in.
     */
    public ApplyUrlFunction(long value, int changed, String url) {
        this.url = url;
        this.value = value;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        int changed = RecomposeScopeImplKt.updateChangedFlags(1);
        PlayerUiKt.SectionHeader(url, value, composer, changed);
        return Unit.INSTANCE;
    }
}
