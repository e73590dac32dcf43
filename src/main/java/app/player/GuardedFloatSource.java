/*
 * Wraps another p.d_2 so that a state-held predicate can force its float result to zero, while b()
 * keeps exposing the delegate's value.
 */
package app.player;

// Returns 0 while the guard lambda held in the state returns true;
// otherwise delegates to the wrapped spec.
public final class GuardedFloatSource implements p.d_2 {

    public final p.d_2 delegate;
    public final j0.z0_2 disabledState;
    public final m.j_2 flow;

    public GuardedFloatSource(p.d_2 delegate, j0.z0_2 disabledState) {
        this.delegate = delegate;
        this.disabledState = disabledState;
        // This is read once here, so later changes to what delegate.b() returns are never seen
        // through this wrapper.
        this.flow = delegate.b();
    }

    @Override
    public final m.j_2 b() {
        return flow;
    }

    @Override
    public final float a(float first, float second, float third) {
        // The guard is read again on every call, so toggling disabledState takes effect without
        // rebuilding this object.
        return !((Boolean) ((kotlin.jvm.functions.Function0) disabledState.getValue()).invoke()).booleanValue()
                ? delegate.a(first, second, third)
                : 0.0f;
    }
}
