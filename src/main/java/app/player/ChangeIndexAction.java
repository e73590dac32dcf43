/*
 * Binds one fixed index to a callback: each invocation boxes the index and passes it to
 * onIndexChange, then returns Unit.
 */
package app.player;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ChangeIndexAction implements Function0 {
    public final Function1<Integer, Unit> onIndexChange;
    public final int index;

    public ChangeIndexAction(Function1<Integer, Unit> onIndexChange, int index) {
        this.onIndexChange = onIndexChange;
        this.index = index;
    }

    @Override
    public Object invoke() {
        // The index is boxed to Integer because Function1 takes an object argument.
        Integer num = index;
        onIndexChange.invoke(num);
        return Unit.INSTANCE;
    }
}
