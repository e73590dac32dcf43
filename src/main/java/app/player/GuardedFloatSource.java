/*
 * Wraps another p.d_2 so that a state-held predicate can force its float result to zero, while b()
 * keeps exposing the delegate's value.
 */
package app.player;

// Returns 0 while the guard lambda held in the state returns true;
// otherwise delegates to the wrapped spec.
public final class GuardedFloatSource implements androidx.compose.foundation.gestures.BringIntoViewSpec {

    public final androidx.compose.foundation.gestures.BringIntoViewSpec delegate;
    public final androidx.compose.runtime.State disabledState;
    public final androidx.compose.animation.core.AnimationSpec flow;

    public GuardedFloatSource(androidx.compose.foundation.gestures.BringIntoViewSpec delegate, androidx.compose.runtime.State disabledState) {
        this.delegate = delegate;
        this.disabledState = disabledState;
        // This is read once here, so later changes to what delegate.b() returns are never seen
        // through this wrapper.
        this.flow = delegate.getScrollAnimationSpec();
    }

    @Override
    public final androidx.compose.animation.core.AnimationSpec getScrollAnimationSpec() {
        return flow;
    }

    @Override
    public final float calculateScrollDistance(float first, float second, float third) {
        // The guard is read again on every call, so toggling disabledState takes effect without
        // rebuilding this object.
        return !((Boolean) ((kotlin.jvm.functions.Function0) disabledState.getValue()).invoke()).booleanValue()
                ? delegate.calculateScrollDistance(first, second, third)
                : 0.0f;
    }
}
