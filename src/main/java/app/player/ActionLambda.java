/*
 * Stores a Selection, a position and a modifier. Each invoke passes them, with the j0.p_2 first
 * argument, to ScrubProgressKt.ScrubProgress, using j0.d_2.Z of the constant 1 as the final int,
 * and returns d9.b0_2.a.
 */
package app.player;

public final class ActionLambda implements kotlin.jvm.functions.Function2 {
    public final Selection selection;
    public final long position;
    public final androidx.compose.ui.Modifier modifier;

    public ActionLambda(Selection selection, long position, androidx.compose.ui.Modifier modifier, int changed) {
        this.selection = selection;
        this.position = position;
        this.modifier = modifier;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        final androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
        ((Integer) obj2).intValue();
        int $changed$7 = 1;
        final int changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags($changed$7);
        ScrubProgressKt.ScrubProgress(selection, position, modifier, composer, changed);
        return kotlin.Unit.INSTANCE;
    }
}
