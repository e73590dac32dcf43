/*
 * A composable-content lambda that draws a search toggle for variant 0 and an action chip for any
 * other variant, both from the same captured id, flag, action and modifier.
 */
package app.player;

import app.ui.content.AppUtils;
import app.util.AppUtil;

public final class MediaItemAction implements kotlin.jvm.functions.Function2 {
    public final int variant;
    public final kotlin.jvm.functions.Function0 onAction;
    public final v0.o_2 modifier;
    public final String mediaId;
    public final boolean flag;

    public MediaItemAction(String mediaId, boolean flag, kotlin.jvm.functions.Function0 onAction, v0.o_2 modifier, int flags, int variant) {
        this.variant = variant;
        this.mediaId = mediaId;
        this.flag = flag;
        this.onAction = onAction;
        this.modifier = modifier;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // Both composables take the same argument order, so one set of fields serves both and only
        // the callee changes.
        switch (this.variant) {
            case 0:
                j0.p_2 composer2 = (j0.p_2) composer;
                ((Number) changed).intValue();
                // The caller's change value is unboxed but not forwarded; the callee always gets
                // j0.d_2.Z(1).
                AppUtil.SearchToggle(this.mediaId, this.flag, this.onAction, this.modifier, composer2, j0.d_2.Z(1));
                return kotlin.Unit.INSTANCE;
            default:
                j0.p_2 composer3 = (j0.p_2) composer;
                ((Number) changed).intValue();
                AppUtils.ActionChip(this.mediaId, this.flag, this.onAction, this.modifier, composer3, j0.d_2.Z(1));
                return kotlin.Unit.INSTANCE;
        }
    }
}
