/*
 * Scroll contract: a progress flag, the ModifierSpec to attach, a fling taking an h9.c_2, and a
 * scroll returning a long.
 */
package app.stream;

import gestures.FlingBlock;
import lambdas.SwitchLambda;
import ui.modifier.ModifierSpec;

public interface Scroller {
    public abstract boolean inProgress();

    public abstract ModifierSpec modifier();

    public abstract Object fling(long value, FlingBlock block, kotlin.coroutines.Continuation continuation);

    public abstract long scroll(long value, int source, SwitchLambda action);
}
