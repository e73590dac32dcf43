/*
 * Holds a volatile StateMarker, a non-volatile dirty flag and its own Queue.
 */
package app.preparation;

import app.tv.details.Queue;

public final class StateHolder {
    public volatile StateMarker marker;
    public boolean dirty;
    public final Queue queue = new Queue();
}
