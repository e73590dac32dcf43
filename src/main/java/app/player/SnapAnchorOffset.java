/*
 * Computes a snap offset for a list. It returns 0 when fling is disabled. When the list sits on an
 * item boundary and fits inside f3, it returns the negated index. Otherwise it returns f minus
 * friction times f3.
 */
package app.player;

import compose.State;

import kotlin.jvm.functions.Function0;

import layout.ListState;

import snapping.SnapOffset;

public final class SnapAnchorOffset implements SnapOffset {
    public final ListState scrollState;
    public final float friction;
    public final State isFlingDisabled;

    public SnapAnchorOffset(ListState listState, float f, State state) {
        this.scrollState = listState;
        this.friction = f;
        this.isFlingDisabled = state;
    }

    @Override
    public final float calculateOffset(float f, float f2, float f3) {
        // The State holds a Function0 that is evaluated on every call, so the answer can change
        // without the State being replaced.
        if (((Boolean) ((Function0) this.isFlingDisabled.getValue()).invoke()).booleanValue()) {
            return 0.0f;
        }
        ListState listState = this.scrollState;
        Integer targetIndex = listState.scrollPosition.index.getIntValue();
        // A nonzero offset within the item means the list is between boundaries, so the index
        // can't serve as an anchor.
        if (listState.scrollPosition.offset.getIntValue() != 0) {
            targetIndex = null;
        }
        // With index 2, f 10, f2 50 and f3 100, the sum is 62, which is at most 100, so the result
        // is -2.
        if (targetIndex == null || targetIndex.intValue() + f + f2 > f3) {
            return f - (f3 * this.friction);
        }
        return -(float) targetIndex.intValue();
    }
}
