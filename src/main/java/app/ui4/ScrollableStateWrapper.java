/*
 * Scrollable-state decorator that forwards scrolling, the in-progress check and the scroll call to
 * delegate. It answers the two can-scroll queries from derived states built on a
 * ScrollPositionState.
 */
package app.ui4;

public final class ScrollableStateWrapper implements p.z0_2 {
    public final p.z0_2 delegate;
    public final j0.e0 canScrollForward;
    public final j0.e0 canScrollBackward;

    public ScrollableStateWrapper(p.z0_2 delegate, ScrollPositionState scrollState) {
        this.delegate = delegate;
        // Flag 1 builds the forward check and flag 0 the backward one. j0.d_2.E wraps each lambda,
        // so d() and a() only read its current value.
        this.canScrollForward = j0.d_2.E(new ScrollFlagLambda(scrollState, 1));
        this.canScrollBackward = j0.d_2.E(new ScrollFlagLambda(scrollState, 0));
    }

    @Override
    public final float e(float delta) {
        return this.delegate.e(delta);
    }

    @Override
    public final boolean a() {
        return (Boolean) this.canScrollBackward.getValue();
    }

    @Override
    public final boolean d() {
        return (Boolean) this.canScrollForward.getValue();
    }

    @Override
    public final boolean c() {
        return this.delegate.c();
    }

    @Override
    public final Object b(n.t0_2 priority, kotlin.jvm.functions.Function2 block, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        return this.delegate.b(priority, block, continuation);
    }
}
