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
    public final androidx.compose.ui.Modifier modifier;
    public final String mediaId;
    public final boolean flag;

    public MediaItemAction(String mediaId, boolean flag, kotlin.jvm.functions.Function0 onAction, androidx.compose.ui.Modifier modifier, int flags, int variant) {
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
                androidx.compose.runtime.Composer composer2 = (androidx.compose.runtime.Composer) composer;
                ((Number) changed).intValue();
                // The caller's change value is unboxed but not forwarded; the callee always gets
                // j0.d_2.Z(1).
                AppUtil.SearchToggle(this.mediaId, this.flag, this.onAction, this.modifier, composer2, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1));
                return kotlin.Unit.INSTANCE;
            default:
                androidx.compose.runtime.Composer composer3 = (androidx.compose.runtime.Composer) composer;
                ((Number) changed).intValue();
                AppUtils.ActionChip(this.mediaId, this.flag, this.onAction, this.modifier, composer3, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1));
                return kotlin.Unit.INSTANCE;
        }
    }
}
