/*
 * Flow that forwards every collection to its upstream through a new SwitchingCollector wrapping
 * the caller's collector. The variant, fixed at construction, decides only which mode number that
 * SwitchingCollector receives. Because a new SwitchingCollector is made on each collect call,
 * separate collections share no collector state.
 */
package app.cache;

import app.settings.SwitchingCollector;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

// Wraps the downstream collector in a SwitchingCollector whose mode depends on the variant.
public final class StageMappingCollector implements Flow {

    /**
     * Variants 0 to 5 become modes 1 to 6, then 6 becomes 10, 7 becomes 11, 8 becomes 12 and any
     * other value 13; modes 7, 8 and 9 are never chosen here.
     */
    public final int variant;

    /**
     * Collected once per collect call and not cached, so each downstream collector starts its own
     * upstream collection.
     */
    public final Flow upstream;

    /**
     * No check is made on variant, since every int value maps to some mode.
     */
    public StageMappingCollector(final Flow upstream, final int variant) {
        this.variant = variant;
        this.upstream = upstream;
    }

    @Override
    public final Object collect(final FlowCollector collector, final Continuation continuation) {
        // For example, variant 6 builds mode 10, not 7, because the offset jumps from one to four
        // after variant 5.
        switch (variant) {
            case 0: {
                final SwitchingCollector switchingCollector = new SwitchingCollector(collector, 1);
                final Object result = this.upstream.collect(switchingCollector, continuation);
                // If the upstream suspended, COROUTINE_SUSPENDED is handed back so the caller
                // suspends too; any other completion value is replaced by Unit.
                return result != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : result;
            }
            case 1: {
                final SwitchingCollector switchingCollector = new SwitchingCollector(collector, 2);
                final Object result = this.upstream.collect(switchingCollector, continuation);
                return result != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : result;
            }
            case 2: {
                final SwitchingCollector switchingCollector = new SwitchingCollector(collector, 3);
                final Object result = this.upstream.collect(switchingCollector, continuation);
                return result != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : result;
            }
            case 3: {
                final SwitchingCollector switchingCollector = new SwitchingCollector(collector, 4);
                final Object result = this.upstream.collect(switchingCollector, continuation);
                return result != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : result;
            }
            case 4: {
                final SwitchingCollector switchingCollector = new SwitchingCollector(collector, 5);
                final Object result = this.upstream.collect(switchingCollector, continuation);
                return result != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : result;
            }
            case 5: {
                final SwitchingCollector switchingCollector = new SwitchingCollector(collector, 6);
                final Object result = this.upstream.collect(switchingCollector, continuation);
                return result != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : result;
            }
            case 6: {
                final SwitchingCollector switchingCollector = new SwitchingCollector(collector, 10);
                final Object result = this.upstream.collect(switchingCollector, continuation);
                return result != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : result;
            }
            case 7: {
                final SwitchingCollector switchingCollector = new SwitchingCollector(collector, 11);
                final Object result = this.upstream.collect(switchingCollector, continuation);
                return result != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : result;
            }
            case 8: {
                final SwitchingCollector switchingCollector = new SwitchingCollector(collector, 12);
                final Object result = this.upstream.collect(switchingCollector, continuation);
                return result != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : result;
            }
            // Any variant outside 0 to 8, negative numbers included, ends here with mode 13.
            default: {
                final SwitchingCollector switchingCollector = new SwitchingCollector(collector, 13);
                final Object result = this.upstream.collect(switchingCollector, continuation);
                return result != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : result;
            }
        }
    }

}
