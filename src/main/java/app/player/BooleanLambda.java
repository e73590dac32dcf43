/*
 * Keeps an UnusedItem, a selected flag and a modifier. Each invoke hands them, with the j0.p_2
 * first argument, to UnusedItemKt.showItem, using j0.d_2.Z of 1 for the final int, and returns
 * d9.b0_2.a.
 */
package app.player;

public final class BooleanLambda implements kotlin.jvm.functions.Function2 {

    public final ActionItem item;
    public final boolean selected;
    public final androidx.compose.ui.Modifier modifier;

    public BooleanLambda(final ActionItem item, final boolean selected, final androidx.compose.ui.Modifier modifier, final int $$changed2) {
        this.item = item;
        this.selected = selected;
        this.modifier = modifier;
    }

    @Override
    public final Object invoke(final Object obj, final Object obj2) {
        final androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
        ((Integer) obj2).intValue();

        int i = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1);
        DiskScreens.INSTANCE.showItem(item, selected, modifier, composer, i);
        return kotlin.Unit.INSTANCE;
    }
}
