/*
 * Modifier node that reports its layout position upward. Each onPositioned call stores the
 * MeasuredNode and, while attached, hands it to the nearest RelayNode ancestor, or hands null when
 * the positioned node is no longer active.
 */
package app.stream;

import app.content.MediaUtils;

import ui.modifier.ModifierElement;
import ui.node.KeyedNode;
import ui.node.MeasuredNode;
import ui.node.PositionAwareNode;

// Passes its coordinates to the nearest RelayNode ancestor.
public final class ParentAwareNode extends ModifierElement implements KeyedNode, PositionAwareNode {
    public static final FailureReason PARENT_KEY = new FailureReason(5);
    public MeasuredNode measuredNode;
    public boolean attached;

    @Override
    public final Object traversalKey() {
        return ParentAwareNode.PARENT_KEY;
    }

    @Override
    public final boolean autoInvalidate() {
        return false;
    }

    @Override
    public final void onPositioned(MeasuredNode measuredNode) {
        this.measuredNode = measuredNode;
        // Nothing is relayed while attached is false, though the stored MeasuredNode is still
        // updated.
        if (this.attached) {
            if (measuredNode.node().isActive) {
                MeasuredNode measured = this.measuredNode;
                if (measured != null && measured.node().isActive) {
                    RelayNode relayNode = findParentNode();
                    if (relayNode != null) {
                        relayNode.relayInvoke(this.measuredNode);
                    }
                    return;
                }
            } else {
                // An inactive MeasuredNode clears the relayed value by passing null up the chain.
                RelayNode relayNode = findParentNode();
                if (relayNode != null) {
                    relayNode.relayInvoke(null);
                }
            }
        }
    }

    /**
     * Returns null when this node is inactive, or when the ancestor found under RELAY_KEY is not a
     * RelayNode.
     */
    public final RelayNode findParentNode() {
        if (this.isActive) {
            KeyedNode ancestor = MediaUtils.findAncestorByKey(this, RelayNode.RELAY_KEY);
            if (ancestor instanceof RelayNode) {
                return (RelayNode) ancestor;
            }
        }
        return null;
    }
}
