/*
 * Layout node that lets its child exceed the viewport on one axis: the vertical axis when reverse
 * is true, the horizontal one otherwise. measure clamps the child's size to the constraints,
 * stores the overflow in viewportState and the viewport size in maxState, pulls the offset back
 * inside that range, and hands placement to a PlacementBlock.
 */
package app.stream;

import app.about.AboutScreenKt;
import app.background.task.IntCell;
import app.background.task.PlacementBlock;

import collections.EmptyMapping;
import functions.UnaryCallback;
import gestures.ScrollAxis;
import snapshot.SnapshotFrame;
import snapshot.Snapshots;
import ui.layout.LayoutResult;
import ui.layout.LayoutScope;
import ui.layout.MeasurableChild;
import ui.layout.PlacedChild;
import ui.modifier.ModifierElement;
import ui.node.IntrinsicScope;
import ui.node.LayoutNodeModifier;
import ui.unit.ConstraintsUtil;

/** Measures its child with the scroll axis unbounded and updates the ScrollState's limits. */
public final class ScrollLayoutNode extends ModifierElement implements LayoutNodeModifier {
    public ScrollState scrollState;
    public boolean reverse;

    /**
     * Intrinsic queries forward size unchanged when it lies across the scrolled axis, and pass
     * Integer.MAX_VALUE when it lies along it, matching how measure leaves that axis unbounded.
     */
    @Override
    public final int minIntrinsicWidth(IntrinsicScope circular, MeasurableChild listNode, int size) {
        if (this.reverse) {
            return listNode.minIntrinsicWidth(Integer.MAX_VALUE);
        }
        return listNode.minIntrinsicWidth(size);
    }

    @Override
    public final int maxIntrinsicHeight(IntrinsicScope circular, MeasurableChild listNode, int size) {
        if (this.reverse) {
            return listNode.maxIntrinsicHeight(size);
        }
        return listNode.maxIntrinsicHeight(Integer.MAX_VALUE);
    }

    @Override
    public final LayoutResult measure(LayoutScope scope, MeasurableChild listNode, long constraints) {
        AboutScreenKt.checkScrollConstraints(constraints, this.reverse ? ScrollAxis.Vertical : ScrollAxis.Horizontal);
        // The scrolled axis is measured without a bound.
        int maxHeight = reverse ? Integer.MAX_VALUE : ConstraintsUtil.maxHeight(constraints);
        PlacedChild placeable = listNode.measureWith(ConstraintsUtil.copy(constraints, 0, reverse ? ConstraintsUtil.maxWidth(constraints) : Integer.MAX_VALUE, 0, maxHeight, 5));
        int width = placeable.width;
        int widthLimit = ConstraintsUtil.maxWidth(constraints);
        if (width > widthLimit) {
            width = widthLimit;
        }
        int height = placeable.height;
        int heightLimit = ConstraintsUtil.maxHeight(constraints);
        if (height > heightLimit) {
            height = heightLimit;
        }
        // Example with reverse false: maxWidth 300 and a child 1000 wide give width 300 and
        // maxScroll 700. The height difference computed first is then discarded.
        int maxScroll = placeable.height - height;
        int p = placeable.width - width;
        if (!reverse) {
            maxScroll = p;
        }
        final ScrollState state = this.scrollState;
        state.viewportState.set(maxScroll);
        final SnapshotFrame snapshot = Snapshots.current();
        final UnaryCallback readObserver = snapshot == null ? null : snapshot.readObserver();
        // The offset clamp runs with the snapshot captured above entered. The finally block
        // restores the previous frame and read observer even if the read or write throws.
        final SnapshotFrame previous = Snapshots.enter(snapshot);
        try {
            // Keeps the offset at most maxScroll when the content shrinks; in the example above,
            // an offset of 900 becomes 700.
            if (state.offsetState.get() > maxScroll) {
                state.offsetState.set(maxScroll);
            }
        } finally {
            Snapshots.restore(snapshot, previous, readObserver);
        }

        final ScrollState scrollStateVar = this.scrollState;
        // maxState receives the clamped viewport length on the scrolled axis, which is 300 in the
        // example.
        int scrollSize = this.reverse ? height : width;
        final IntCell maxFields = scrollStateVar.maxState;
        maxFields.set(scrollSize);

        PlacementBlock blockParam = new PlacementBlock(maxScroll, 1, this, placeable);

        return scope.result(width, height, EmptyMapping.INSTANCE, blockParam);
    }

    @Override
    public final int maxIntrinsicWidth(IntrinsicScope circular, MeasurableChild listNode, int size) {
        if (this.reverse) {
            return listNode.maxIntrinsicWidth(Integer.MAX_VALUE);
        }
        return listNode.maxIntrinsicWidth(size);
    }

    @Override
    public final int minIntrinsicHeight(IntrinsicScope circular, MeasurableChild listNode, int size) {
        if (this.reverse) {
            return listNode.minIntrinsicHeight(size);
        }
        return listNode.minIntrinsicHeight(Integer.MAX_VALUE);
    }
}
