/*
 * Scroll position state for one axis. offsetState holds the current offset, viewportState and
 * maxState are written by ScrollLayoutNode during measurement, and two derived values answer
 * whether scrolling forward or backward is possible. Deltas and scroll blocks are forwarded to a
 * DeltaScrollState built around a SwitchLambda over this state.
 */
package app.stream;

import app.background.task.DerivedValue;
import app.background.task.IntCell;
import app.background.task.Updater;
import app.poll.Session;
import app.render.GenericHolder;

import gestures.DeltaScrollState;
import gestures.ScrollableTarget;
import lambdas.SwitchLambda;
import state.SaverDefaults;

public final class ScrollState implements ScrollableTarget {
    /**
     * Saver pairing SaveLambda.INSTANCE with NodeLambda.RESTORE, built once in the static block.
     */
    public static final GenericHolder SAVER;

    static {
        NodeLambda restore = NodeLambda.RESTORE;
        GenericHolder defaultSaver = SaverDefaults.DEFAULT;
        SAVER = new GenericHolder(SaveLambda.INSTANCE, 28, restore);
    }

    public final IntCell offsetState;
    public final IntCell maxState;
    public float offset;
    public final Session scrollHelper;
    public final IntCell viewportState;
    public final DeltaScrollState flingHelper;
    public final DerivedValue canScrollForward;
    public final DerivedValue canScrollBackward;

    public ScrollState(int initial) {
        offsetState = Updater.intState(initial);
        maxState = Updater.intState(0);
        scrollHelper = new Session();
        // Starts at Integer.MAX_VALUE until ScrollLayoutNode's first measure replaces it.
        viewportState = Updater.intState(Integer.MAX_VALUE);
        SwitchLambda onDelta = new SwitchLambda(20, this);
        flingHelper = new DeltaScrollState(onDelta);
        // Derived from ScrollCheckLambda kind 1 for forward and kind 0 for backward; the getters
        // below only read these values.
        canScrollForward = Updater.derived(new ScrollCheckLambda(this, 1));
        canScrollBackward = Updater.derived(new ScrollCheckLambda(this, 0));
    }

    @Override
    public final boolean canScrollBackward() {
        return ((Boolean) canScrollBackward.getValue()).booleanValue();
    }

    @Override
    public final Object scroll(Window window, kotlin.jvm.functions.Function2 block, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        Object result;
        Object result2 = flingHelper.scroll(window, block, continuation);
        kotlin.coroutines.intrinsics.CoroutineSingletons status = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;

        Object returnValue = kotlin.Unit.INSTANCE;

        // Any result other than COROUTINE_SUSPENDED is replaced by d9.b0_2.a, so callers see
        // either that marker or that constant.
        if (result2 == status) {
            result = result2;
        } else {
            result = returnValue;
        }

        return result;
    }

    @Override
    public final boolean inProgress() {
        return flingHelper.inProgress();
    }

    @Override
    public final boolean canScrollForward() {
        return ((Boolean) canScrollForward.getValue()).booleanValue();
    }

    @Override
    public final float dispatchDelta(float delta) {
        return flingHelper.dispatchDelta(delta);
    }
}
