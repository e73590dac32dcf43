/*
 * Flow that collects its upstream through a fresh CacheSettingsMapper. It gives the mapper the
 * downstream collector, the shared CacheSettings and a mode taken from the variant.
 */
package app.cache;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class StageSwitchCollector implements Flow {

    public final int variant;

    public final Flow upstream;

    /**
     * The same CacheSettings object goes to every mapper this flow creates, so all of its
     * collections share it.
     */
    public final CacheSettings transform;

    public StageSwitchCollector(final Flow upstream, final CacheSettings transform, final int variant) {
        this.variant = variant;
        this.upstream = upstream;
        this.transform = transform;
    }

    @Override
    public final Object collect(final FlowCollector collector, final Continuation continuation) {
        // Variants 0 and 1 pass through as mapper modes 0 and 1; any other value, such as 5 or -1,
        // becomes mode 2.
        switch (this.variant) {
            case 0: {
                final CacheSettingsMapper mapper = new CacheSettingsMapper(collector, this.transform, 0);
                final Object collect = this.upstream.collect(mapper, continuation);
                // A COROUTINE_SUSPENDED result is returned as is so the caller suspends; normal
                // completion maps to Unit.
                return (collect != CoroutineSingletons.COROUTINE_SUSPENDED) ? Unit.INSTANCE
                        : collect;
            }
            case 1: {
                final CacheSettingsMapper mapper = new CacheSettingsMapper(collector, this.transform, 1);
                final Object collect = this.upstream.collect(mapper, continuation);
                return (collect != CoroutineSingletons.COROUTINE_SUSPENDED) ? Unit.INSTANCE
                        : collect;
            }
            default: {
                final CacheSettingsMapper mapper = new CacheSettingsMapper(collector, this.transform, 2);
                final Object collect = this.upstream.collect(mapper, continuation);
                return (collect != CoroutineSingletons.COROUTINE_SUSPENDED) ? Unit.INSTANCE
                        : collect;
            }
        }
    }

}
