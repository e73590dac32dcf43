/*
 * Semantics node for a scrollable: it marks the node enabled and publishes a range object built
 * from two ScrollRangeLambda callbacks over this node. The range goes under the vertical key when
 * reverse is true and under the horizontal key otherwise.
 */
package app.stream;

import reflect.PropertyRef;
import ui.modifier.ModifierElement;
import ui.node.PointerInputNode;
import ui.semantics.AnimatableValue;
import ui.semantics.SemanticsConfig;
import ui.semantics.SemanticsKey;
import ui.semantics.SemanticsKeys;
import ui.semantics.SemanticsProps;

/** Adds the scroll range of its ScrollState to the semantics, on one axis. */
public final class ScrollModifierNode extends ModifierElement implements PointerInputNode {
    public ScrollState scrollState;
    public boolean reverse;
    @Override
    public final void applySemantics(SemanticsConfig semanticsPropertyReceiver) {
        PropertyRef[] properties = SemanticsProps.PROPERTIES;
        SemanticsKey enabled = SemanticsKeys.ENABLED;
        PropertyRef enabledProperty = properties[6];
        enabled.set(semanticsPropertyReceiver, Boolean.TRUE);
        // The range holds two lambdas over this node (kinds 0 and 1) instead of fixed numbers, so
        // no ScrollState value is read while semantics are applied.
        AnimatableValue range = new AnimatableValue(new ScrollRangeLambda(this, 0), new ScrollRangeLambda(this, 1));
        if (reverse) {
            SemanticsKey vertical = SemanticsKeys.VERTICAL_RANGE;
            PropertyRef verticalProperty = properties[11];
            vertical.set(semanticsPropertyReceiver, range);
            return;
        }
        SemanticsKey horizontal = SemanticsKeys.HORIZONTAL_RANGE;
        PropertyRef horizontalProperty = properties[10];
        horizontal.set(semanticsPropertyReceiver, range);
    }
}
