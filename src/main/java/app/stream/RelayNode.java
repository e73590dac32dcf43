/*
 * Modifier node that receives positions from ParentAwareNode children and passes them up through
 * every enclosing RelayNode.
 */
package app.stream;

import app.content.MediaUtils;

import lambdas.SwitchLambda;
import ui.layout.Coordinates;
import ui.modifier.ModifierElement;
import ui.node.KeyedNode;

/** Invokes its callback, then relays the same coordinates to the nearest RelayNode ancestor. */
public final class RelayNode extends ModifierElement implements KeyedNode {
    public static final FailureReason RELAY_KEY = new FailureReason(6);
    public SwitchLambda relayAction;

    @Override
    public final Object traversalKey() {
        return RelayNode.RELAY_KEY;
    }

    /**
     * relayAction must be set before the first call. Through the recursion, each enclosing
     * RelayNode runs its action in turn, innermost first, with the same value, including null.
     */
    public final void relayInvoke(Coordinates childNode) {
        this.relayAction.invoke(childNode);

        RelayNode relayNode = (RelayNode) MediaUtils.findAncestorOfSameType(this);
        if (relayNode != null) {
            relayNode.relayInvoke(childNode);
        }
    }
}
