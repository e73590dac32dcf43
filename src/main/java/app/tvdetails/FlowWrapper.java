/*
 * A Flow that forwards collection to a held fa.e1_2 object, wrapping the downstream collector in a
 * SwitchingCollector chosen by kind.
 */
package app.tvdetails;

import app.settings.SwitchingCollector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class FlowWrapper implements Flow {
    public final kotlinx.coroutines.flow.MutableStateFlow state;
    public final int kind;

    /**
     * kind is not validated; any value other than 0 or 1 takes the default branch.
     */
    public FlowWrapper(kotlinx.coroutines.flow.MutableStateFlow state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    /**
     * Each collect builds a new SwitchingCollector, so repeated collections never share a wrapper.
     * Only the int given to its constructor depends on kind: 7 for 0, 9 for 1, and 14 otherwise.
     */
    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        Object outcome;
        switch (this.kind) {
            case 0: {
                SwitchingCollector wrapped = new SwitchingCollector(collector, 7);
                this.state.collect(wrapped, continuation);
                outcome = CoroutineSingletons.COROUTINE_SUSPENDED;
                break;
            }
            case 1: {
                SwitchingCollector wrapped = new SwitchingCollector(collector, 9);
                this.state.collect(wrapped, continuation);
                outcome = CoroutineSingletons.COROUTINE_SUSPENDED;
                break;
            }
            default: {
                SwitchingCollector wrapped = new SwitchingCollector(collector, 14);
                this.state.collect(wrapped, continuation);
                outcome = CoroutineSingletons.COROUTINE_SUSPENDED;
                break;
            }
        }

        return outcome;
    }
}
