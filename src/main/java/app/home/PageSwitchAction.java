/*
 * Selects the tab held in tab. Before that, it runs the ActionRunner that states maps to the key
 * of a neighbouring entry in tabs. That neighbour is the next entry if currentIndex is below the
 * last index, and the previous entry otherwise.
 */
package app.home;

import androidx.compose.ui.focus.FocusRequester;
import app.anime.CatalogCollection;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import java.util.List;
import java.util.Map;

public final class PageSwitchAction implements Function0 {

    public final int currentIndex;
    public final List tabs;
    public final Map states;
    public final Function1 onSelect;
    public final CatalogCollection tab;

    public PageSwitchAction(int currentIndex, List tabs, Map states,
                            Function1 onSelect, CatalogCollection tab) {
        this.currentIndex = currentIndex;
        this.tabs = tabs;
        this.states = states;
        this.onSelect = onSelect;
        this.tab = tab;
    }

    @Override
    public final Object invoke() {
        int i;
        List list = tabs;
        int size = CollectionsKt.getLastIndex(list);
        int idx = currentIndex;
        // With three tabs (last index 2), index 0 or 1 picks i + 1, and index 2 picks 1. With a
        // single tab, index 0 gives -1, so no runner is called.
        if (idx < size) {
            i = idx + 1;
        } else {
            i = idx - 1;
        }
        if (i >= 0) {
            String s = ((CatalogCollection) list.get(i)).getKey();
            FocusRequester controllerExpr = (FocusRequester) states.get(s);
            if (controllerExpr != null) {
                // An IllegalStateException from the runner is swallowed so that onSelect still
                // runs; any other exception propagates.
                try {
                    controllerExpr.requestFocus();
                } catch (IllegalStateException unused) {
                    // ignored
                }
            }
        }
        String s = tab.getKey();
        onSelect.invoke(s);
        return Unit.INSTANCE;
    }
}
