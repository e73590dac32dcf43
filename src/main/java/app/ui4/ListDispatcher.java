/*
 * Bundles the settings for a list-driven editor and applies lists of commands. dispatch takes the
 * incoming list, adds a fresh j2.j_2 in front, and hands the whole list to the selection
 * controller's alerts object, which produces a j2.t_2. That value is then reported through
 * onChange. The defaults field is always taken from TextFieldLayout.defaults rather than from a
 * parameter.
 */
package app.ui4;

import java.util.ArrayList;
import java.util.List;

public final class ListDispatcher {
    public final a4.p0_2 layout;
    public final ServerEpisodeProgressCompanion defaults;
    public final j2.t_2 modifier;
    public final c0.t0_2 style;
    public final c0.n0_2 scope;
    public final SelectionController config;
    public final ListProvider provider;
    public final DispatchHandler handler;
    public final kotlin.jvm.functions.Function1 onChange;
    public final boolean enabled;
    public final boolean visible;
    public final int count;

    public ListDispatcher(SelectionController selectionController, c0.n0_2 scope, j2.t_2 modifier, boolean enabled, boolean visible, c0.t0_2 style, a4.p0_2 layout, DispatchHandler dispatchHandler, ListProvider listProvider, kotlin.jvm.functions.Function1 onChange, int count) {
        ServerEpisodeProgressCompanion defaults = TextFieldLayout.defaults;
        this.defaults = defaults;
        this.config = selectionController;
        this.scope = scope;
        this.modifier = modifier;
        this.enabled = enabled;
        this.visible = visible;
        this.style = style;
        this.layout = layout;
        this.handler = dispatchHandler;
        this.provider = listProvider;
        this.onChange = onChange;
        this.count = count;
    }

    /**
     * Applies the given commands, preceded by an extra leading one, and passes the resulting value on.
     */
    public final void dispatch(List list) {
        a5.n_2 alerts = this.config.alerts;
        ArrayList arrayList = (ArrayList) kotlin.collections.CollectionsKt.toMutableList((java.util.Collection) list);
        // Inserting at index 0 places the new command before every given one. An empty input still
        // yields a one-element list.
        arrayList.add(0, new j2.j_2());
        j2.t_2 value = alerts.w(arrayList);
        this.onChange.invoke(value);
    }
}
