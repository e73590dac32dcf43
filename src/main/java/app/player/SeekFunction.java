/*
 * Holds a ContentItem, its click callback, modifier, a float amount and two flag ints, and on
 * invocation renders them through ContentTileKt.ContentTile with the first argument as the
 * composer.
 */
package app.player;

import app.anime.ContentItem;
import app.ui.tile.ContentTileKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class SeekFunction implements Function2 {
    public final ContentItem item;
    public final Function0<Unit> onClick;
    public final androidx.compose.ui.Modifier modifier;
    public final float amount;
    public final int changedFlags;
    public final int flags;

    public SeekFunction(ContentItem content, Function0<Unit> onWatchParty, androidx.compose.ui.Modifier modifier, float amount, int changedFlags, int flags) {
        this.item = content;
        this.onClick = onWatchParty;
        this.modifier = modifier;
        this.amount = amount;
        this.changedFlags = changedFlags;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
        ((Integer) obj2).getClass();
        // The stored changedFlags is OR-ed with 1 before Z, so its low bit is always set; for
        // example 4 becomes 5. The flags field is passed on unchanged as the final argument.
        int changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1);
        ContentTileKt.ContentTile(item, onClick, modifier, amount, composer, changed, flags);
        return Unit.INSTANCE;
    }
}
