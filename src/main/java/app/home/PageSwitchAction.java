/*
 * Selects the tab held in tab. Before that, it runs the ActionRunner that states maps to the key
 * of a neighbouring entry in tabs. That neighbour is the next entry if currentIndex is below the
 * last index, and the previous entry otherwise.
 */
package app.home;

import app.lambdas.ActionRunner;
import app.anime.WatchProgress;
import app.util2.HelperUtils;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import app.util2.UnitUtils;

import java.util.List;
import java.util.Map;

public final class PageSwitchAction implements Function0 {

    public final int currentIndex;
    public final List tabs;
    public final Map states;
    public final Function1 onSelect;
    public final WatchProgress tab;

    public PageSwitchAction(int currentIndex, List tabs, Map states,
                            Function1 onSelect, WatchProgress tab) {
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
        int size = HelperUtils.lastIndex(list);
        int idx = currentIndex;
        // With three tabs (last index 2), index 0 or 1 picks i + 1, and index 2 picks 1. With a
        // single tab, index 0 gives -1, so no runner is called.
        if (idx < size) {
            i = idx + 1;
        } else {
            i = idx - 1;
        }
        if (i >= 0) {
            String s = ((WatchProgress) list.get(i)).key;
            ActionRunner controllerExpr = (ActionRunner) states.get(s);
            if (controllerExpr != null) {
                // An IllegalStateException from the runner is swallowed so that onSelect still
                // runs; any other exception propagates.
                try {
                    controllerExpr.run();
                } catch (IllegalStateException unused) {
                    // ignored
                }
            }
        }
        String s = tab.key;
        onSelect.invoke(s);
        return UnitUtils.instance;
    }
}
