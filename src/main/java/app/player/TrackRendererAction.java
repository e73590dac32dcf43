/*
 * Compose callback that redraws PlayerUiKt.NextEpisodeCard for one Episode. It passes the
 * stored int, a one-argument callback, a no-argument callback and a Modifier, in that order. The
 * flags come from the modifier field with its lowest bit set; the Composer comes from the first
 * argument, and the second argument is only unboxed.
 */
package app.player;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import app.anime.Episode;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class TrackRendererAction implements Function2 {
    public final int animation;
    public final Function0 any;
    public final Function1 key;
    /**
     * layout is the Compose Modifier, while modifier is the int flag word; the two are easy to
     * confuse.
     */
    public final Modifier layout;
    public final int modifier;
    public final Episode owner;

    public TrackRendererAction(final Episode owner, final int animation, final Function1 key, final Function0 any, final Modifier layout, final int modifier) {
        this.owner = owner;
        this.animation = animation;
        this.key = key;
        this.any = any;
        this.layout = layout;
        this.modifier = modifier;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final Composer composer = (Composer)o;
        ((Integer)o2).intValue();
        final int changed = RecomposeScopeImplKt.updateChangedFlags(this.modifier | 0x1);
        PlayerUiKt.NextEpisodeCard(this.owner, this.animation, this.key, this.any, this.layout, composer, changed);
        return Unit.INSTANCE;
    }
}
