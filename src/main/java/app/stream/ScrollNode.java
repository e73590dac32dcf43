/*
 * Node that carries velocity, flingSpec and density and does its work through a ParentScope
 * delegate. The SwitchLambda of kind 17 given to that scope holds this node. The delegate is
 * attached in the constructor and also kept in pointerNode.
 */
package app.stream;

import graphics.PaintSpec;
import graphics.ShapeSpec;
import lambdas.SwitchLambda;
import ui.draw.ParentScope;
import ui.draw.ScopeContent;
import ui.node.DelegatingElement;

/** Delegates to a ParentScope that calls back into this node. */
public final class ScrollNode extends DelegatingElement {
    public float velocity;
    public PaintSpec flingSpec;
    public ShapeSpec density;
    public final ParentScope pointerNode;
    public NodeCache scrollSpec;

    public ScrollNode(float velocity, PaintSpec fl, ShapeSpec dens) {
        this.velocity = velocity;
        this.flingSpec = fl;
        this.density = dens;
        SwitchLambda caller = new SwitchLambda(17, this);
        ParentScope parentScope = new ParentScope(new ScopeContent(), caller);
        this.attachDelegate(parentScope);
        this.pointerNode = parentScope;
    }
}
