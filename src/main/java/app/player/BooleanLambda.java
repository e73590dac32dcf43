/*
 * Keeps an UnusedItem, a selected flag and a modifier. Each invoke hands them, with the j0.p_2
 * first argument, to UnusedItemKt.showItem, using j0.d_2.Z of 1 for the final int, and returns
 * d9.b0_2.a.
 */
package app.player;

public final class BooleanLambda implements kotlin.jvm.functions.Function2 {

    public final UnusedItem item;
    public final boolean selected;
    public final v0.o_2 modifier;

    public BooleanLambda(final UnusedItem item, final boolean selected, final v0.o_2 modifier, final int $$changed2) {
        this.item = item;
        this.selected = selected;
        this.modifier = modifier;
    }

    @Override
    public final Object invoke(final Object obj, final Object obj2) {
        final j0.p_2 composer = (j0.p_2) obj;
        ((Integer) obj2).intValue();

        int i = j0.d_2.Z(1);
        UnusedItemKt.showItem(item, selected, modifier, composer, i);
        return kotlin.Unit.INSTANCE;
    }
}
