/*
 * Captures a filter, section, collection, FilterOption, content function, reset callback and
 * modifier. Each invoke forwards them in that order, with the j0.p_2 first argument, to
 * AppHelpers.FilterSheet, passes j0.d_2.Z of the fixed constant 196609 as the final int, and
 * returns d9.b0_2.a.
 */
package app.player;

public final class TrackLambda implements kotlin.jvm.functions.Function2 {

    public final gc.l_2 $filter;
    public final gc.h_2 section;
    public final gc.j_2 collection;
    public final FilterOption option;
    public final kotlin.jvm.functions.Function2 content;
    public final kotlin.jvm.functions.Function0 onReset;
    public final v0.o_2 modifier;

    public TrackLambda(final gc.l_2 filter, final gc.h_2 section, final gc.j_2 collection, final FilterOption option, final kotlin.jvm.functions.Function2 content, final kotlin.jvm.functions.Function0 onReset, final v0.o_2 modifier, final int changed) {
        this.$filter = filter;
        this.section = section;
        this.collection = collection;
        this.option = option;
        this.content = content;
        this.onReset = onReset;
        this.modifier = modifier;
    }

    @Override
    public final Object invoke(final Object obj, final Object obj2) {
        final j0.p_2 composer = (j0.p_2) obj;
        ((Integer) obj2).intValue();

        int i = j0.d_2.Z(196609);
        AppHelpers.FilterSheet(this.$filter, section, collection, option, content, onReset, modifier, composer, i);
        return kotlin.Unit.INSTANCE;
    }
}
