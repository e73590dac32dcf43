/*
 * Content lambda that renders an ItemList from the captured items, title, callback, loader and
 * modifier. The constructor's trailing int isn't stored; each call passes updateChangedFlags(1)
 * instead.
 */
package app.player;

import kotlin.Unit;

import compose.ComposeRuntime;
import app.background.task.Composer;

import kotlin.jvm.functions.Function2;

import java.util.List;

import screens.ItemList;

import ui.Modifier;

public final class LoadCallback implements Function2 {
    public final List items;
    public final String title;
    public final Function2 callback;
    public final KeyedRetryLoader loader;
    public final Modifier filter;

    public LoadCallback(List list, String str, Function2 callback, KeyedRetryLoader loader, Modifier filter, int i) {
        this.items = list;
        this.title = str;
        this.callback = callback;
        this.loader = loader;
        this.filter = filter;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        int i = ComposeRuntime.updateChangedFlags(1);
        ItemList.render(this.items, this.title, this.callback, this.loader, this.filter, composer, i);
        return Unit.INSTANCE;
    }
}
