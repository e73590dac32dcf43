/*
 * A single callback that draws into a DrawTarget.
 */
package app.stream;

import ui.node.DrawTarget;

public interface DrawCallback {
    public abstract void draw(DrawTarget layeredTask);
}
